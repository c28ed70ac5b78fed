/*
 * Orders calendar events by registerId, ascending unless the ascending flag is false, then breaks
 * ties on sortTime, which is always compared ascending.
 */
package sk.alsato.tanzanit.model.calendar;

import java.util.Comparator;

public class BySortComparator implements Comparator<CalendarEvent> {

	private boolean ascending=true;
	
    @Override
    public int compare(CalendarEvent p1, CalendarEvent p2) {
		int i;
		
		if (ascending) {
			i=Integer.compare(p1.registerId,p2.registerId);
			if (i!=0) return i;
		} 
		else {
			i=Integer.compare(p2.registerId,p1.registerId);
			if (i!=0) return i;
		}
		i=Long.compare(p1.sortTime,p2.sortTime);
		return i;
    }
}
