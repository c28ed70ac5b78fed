/*
 * Wraps one row of a generic list: the payload sits in item, entity, syncItem or codeItem
 * depending on the constructor used, and type plus code identify the row for lookups.
 */
package sk.alsato.tanzanit.adapter;

import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model3.Receipt;
import sk.alsato.tanzanit.model6.Shipment;

public class ListItem {
	public int priority;
	public BaseRecord item;
	public BaseRecord parent;
	public Shipment entity;
	public boolean editable;
	public Receipt syncItem;
	public boolean visible;
	public Classifier codeItem;
	public int sortIndex;
	public int type;
	public boolean selected;
	public int code;

	public ListItem() {
		
	}
	
	public ListItem(BaseRecord item, int code) {
		this.item = item;
		this.code = code;
	}

	public ListItem(BaseRecord item, int code, int type) {
		this.item = item;
		this.type = type;
		this.code = code;
	}

	public ListItem(BaseRecord item, int code, int type, boolean editable) {
		this.item = item;
		this.type = type;
		this.code = code;
		this.editable = editable;
	}

	/**
	 * Each wrapper constructor tags the row with a fixed code, 5000 for a receipt, 5001 for a
	 * shipment and 5002 for a classifier, and copies an identifying number into type, the pair
	 * ListItemList.indexOfItem matches on.
	 */
	public ListItem(Shipment entity) {
		this.entity = entity;
		this.type = entity.sequence;
		this.code = 5001;
	}

	public ListItem(Receipt syncItem) {
		this.syncItem = syncItem;
		this.type = syncItem.number;
		this.code = 5000;
	}

	public ListItem(Classifier entity) {
		this.codeItem = entity;
		this.type = entity.id;
		this.code = 5002;
	}
	
}
