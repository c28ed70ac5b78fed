/*
 * Item subtype with a start date, an id and a name.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Schedule extends Item {
	public Date startDate;
	public int id;
	public String name;
}
