/*
 * Plain data holder with public fields for a dated entry: owner, category, count, paid and
 * cancelled flags, and further int, text and flag settings. It has no methods and checks nothing.
 */
package sk.alsato.tanzanit.model;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.classifier.ClassifierList;

public class Booking {
	public int id;
	public int parentId;
	public String code;
	public Date startDate, endDate;
	public Item owner;
	public RecordList category;
	public Date createdDate;
	public int count;
	public boolean paid;
	public boolean cancelled;
	public ClassifierList detail;
	public int kind;
	public int titleRes;
	public int classifierType;
	public String noneText;
	public boolean selectable;
	public boolean clearable;
}
