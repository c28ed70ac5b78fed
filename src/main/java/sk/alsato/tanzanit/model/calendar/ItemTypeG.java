/*
 * An Item subtype that only adds a type id and a sort order.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.Item;

public class ItemTypeG extends Item {

	public int typeId;
	public int sortOrder;

}
