/*
 * Orders CalendarRoute objects by name, ignoring letter case, through
 * StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class RouteComparator implements Comparator<CalendarRoute> {
	  @Override
	  public int compare(final CalendarRoute a, final CalendarRoute b) {
	    return StringUtils.compareIgnoreCase(a.name, b.name);
	  }
}
