/*
 * Holds one sale row as public fields and turns the semicolon-separated sale-type string resource
 * into names. getTypeName looks up one name by a 1-based id. getTypes builds a ClassifierList
 * whose ids run from 1 to n in resource order, so both methods agree on which id maps to which
 * name.
 */
package sk.alsato.tanzanit.sale;

import java.util.ArrayList;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Sale report row: three texts, per-month values and the row sums; isValid accepts every
 * instance.
 */
public class Sale extends BaseRecord {
	public String code;
	public String label;
	public String type;
	public double price;
	public double tax;
	public double discount;
	public double total;
	public double paid;
	public double due;
	public double cost;
	public double margin;
	public double rate;
	public double weight;
	public double volume;
	public double length;
	public double amount;
	public double balance;
	public double width;
	public int quantity;
	public int count;
	public int rank;
	public boolean active;
	public ArrayList<String> tags;
	public ArrayList<ArrayList<Double>> matrix;
	
	// sale type ids start at 1
	public static String getTypeName(int typeId) {
		String[] names = AppPrefs.getStringRes(R.string.Sale_SaleTypes).split(";");
		// Example: with three names, id 3 gives names[2], while id 0, a negative id or id 4
		// returns null.
		if (typeId > 0 && names.length>typeId-1)
			return names[typeId-1];
		else
			return null;
	}
	
	public static ClassifierList getTypes() {
		ClassifierList list = new ClassifierList();
		String[] names = AppPrefs.getStringRes(R.string.Sale_SaleTypes).split(";");
		// Each Classifier id is its index plus one, matching the offset used in getTypeName.
		for (int i=0; i<names.length; i++) {
			Classifier pom = new Classifier();
			pom.id = i+1;
			pom.name = names[i];
			list.add(pom);
		}
		return list;
	}
	public boolean isValid() {return true;}	
}
