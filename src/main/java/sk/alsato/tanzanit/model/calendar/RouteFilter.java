/*
 * Filter fields for routes; only parentId starts at -1, not 0.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.Item;

public class RouteFilter extends Item {

	public int typeId, userId, flags, parentId=-1;
	public String name;

}
