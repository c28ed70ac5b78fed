package sk.alsato.tanzanit.model;

import android.view.View;

import sk.alsato.tanzanit.f.base.BaseList;
import sk.alsato.tanzanit.f.base.Item;

/**
 * Ties a view to an item and its position in a BaseList.
 */
public class Slot {
	public int id;
	public View view;
	public BaseList list;
	public Item item;
	public int position;
	public boolean selected;
	public String label;
}
