/*
 * Item subtype tying a call id and event id to a sort order.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.Item;

public class Milestone extends Item {
	public int callId;
	public int eventId;
	public int id;
	public int sortOrder;
}
