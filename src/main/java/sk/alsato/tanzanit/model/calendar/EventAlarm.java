/*
 * A plain alarm data holder on Item, with no behavior of its own.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Date;
import sk.alsato.tanzanit.f.base.Item;

public class EventAlarm extends Item {

	public int alarmId;
	public int type, minutesBefore;
	public Date fireDate, createdDate;

}
