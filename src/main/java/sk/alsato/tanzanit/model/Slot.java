package sk.alsato.tanzanit.model;

import android.view.View;

import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.f.base.Item;

/**
 * Ties a view to a filter and the list it picks from.
 */
public class Slot {
	public int titleRes;
	public View source;
	public RecordList items;
	public Item filter;
	public int classifierType;
	public boolean multiselect;
	public String allText;
}
