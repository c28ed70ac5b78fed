/*
 * Item subtype carrying a fire date, message text and alarm id.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Alarm extends Item {
	public Date fireDate;
	public String message;
	public int alarmId;
	
}
