/*
 * An Item subtype adding type, sort order, flags, color index, parent and level fields.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.Item;

public class ItemTypeB extends Item {

	public int typeId;
	public int sortOrder;
	public int flags;
	public int colorIndex;
	public int parentId;
	public int level;

}
