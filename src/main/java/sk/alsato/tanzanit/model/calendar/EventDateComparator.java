package sk.alsato.tanzanit.model.calendar;

import java.util.Comparator;

import sk.alsato.tanzanit.util.DateUtils;

public class EventDateComparator implements Comparator<CalendarEvent> {
	  @Override
	  public int compare(final CalendarEvent a, final CalendarEvent b) {
	    // Compares a.date with b.date by day only, ignoring time of day.
	    return DateUtils.compareDays(a.date, b.date);
	  }
	}
