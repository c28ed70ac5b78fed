/*
 * A RecordList of ListItems with helpers that wrap whole classifier, receipt or record lists and
 * find an entry by type and code.
 */
package sk.alsato.tanzanit.adapter;

import sk.alsato.tanzanit.classifier.ClassifierList;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.model3.Receipt;
import sk.alsato.tanzanit.model3.ReceiptList;
import sk.alsato.tanzanit.classifier.Classifier;

public class ListItemList extends RecordList<ListItem> {

	public ListItemList() {
		super();
	}

	public void addCodeItems(ClassifierList codes) {
		for(Classifier code : codes) {
			this.add(new ListItem(code));
		}
	}
	
	public void addSyncItems(ReceiptList items) {
		for(Receipt item : items) {
			this.add(new ListItem(item));
		}
	}

	/**
	 * Each element is cast to BaseRecord, so any other element throws ClassCastException;
	 * subparent becomes every new item's code.
	 */
	public void addFrom(RecordList list, int subparent) {
		for(Object item : list) {
			this.add(new ListItem((BaseRecord)item, subparent));
		}
	}

	/**
	 * Returns the first index whose type and code both match, or -1 when none does or the list is
	 * empty.
	 */
	public int indexOfItem(int type, int listCode) {
		if (this.size() > 0) {
			for (int i = 0; i < this.size(); i++) {
				ListItem iItem = this.get(i);
				if (iItem.type == type && iItem.code == listCode) {
					return i;
				}
			}
		}
		return -1;
	}

}
