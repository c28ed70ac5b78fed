package sk.alsato.tanzanit.sale;

import java.util.ArrayList;

import sk.alsato.tanzanit.R;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.prefs.AppPrefs;

/**
 * Sale record with per-line amounts and matching total* aggregates; isValid accepts every
 * instance.
 */
public class Sale extends BaseRecord {
	public String code;
	public String label;
	public String type;
	public double price;
	public double tip;
	public double discount;
	public double quantityNew;
	public double quantityUsed;
	public double quantityConsignment;
	public double tradeIn;
	public double totalPrice;
	public double totalTip;
	public double totalDiscount;
	public double totalQuantityNew;
	public double totalQuantityUsed;
	public double totalQuantityConsignment;
	public double totalTradeIn;
	public double totalTipsRatio;
	public int totalItemCount;
	public int itemCount;
	public int changes;
	public boolean showCapacities;
	public ArrayList<String> capacities;
	public ArrayList<ArrayList<Double>> capacitiesValues;
	
	// sale type ids start at 1
	public static String getTypeName(int nesto) {
		// Java split drops trailing empty entries, so a trailing ';' adds no type.
		String[] names = AppPrefs.getStringRes(R.string.Sale_SaleTypes).split(";");
		// Ids are 1-based: with three names, ids 1..3 map to indexes 0..2, while 0, negatives and
		// 4 return null.
		if (nesto > 0 && names.length>nesto-1)
			return names[nesto-1];
		else
			return null;
	}
	
	public static ClassifierList getTypes() {
		ClassifierList list = new ClassifierList();
		String[] names = AppPrefs.getStringRes(R.string.Sale_SaleTypes).split(";");
		for (int i=0; i<names.length; i++) {
			Classifier pom = new Classifier();
			// Ids start at 1 so each one resolves through getTypeName.
			pom.id = i+1;
			pom.name = names[i];
			list.add(pom);
		}
		return list;
	}
	public boolean isValid() {return true;}	
}
