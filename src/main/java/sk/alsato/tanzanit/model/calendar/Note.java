/*
 * Item subtype that adds only an int type tag.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.Item;

public class Note extends Item {
	public int type;
}
