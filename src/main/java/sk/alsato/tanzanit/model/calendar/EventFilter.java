/*
 * Filter fields for calendar events; parentId starts at -1, while every other numeric field starts
 * at 0.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.f.base.Item;

public class EventFilter extends Item {

	public int typeId;
	public int sortOrder;
	public int flags;
	public int colorIndex;
	public int parentId=-1;
	public Date startDate;
	public Date endDate;
	
	public String name;
	public String select;

}
