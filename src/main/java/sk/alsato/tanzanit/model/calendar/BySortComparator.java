package sk.alsato.tanzanit.model.calendar;

import java.util.Comparator;

public class BySortComparator implements Comparator<CalendarEvent> {

	private boolean ascending=true;
	
    @Override
    public int compare(CalendarEvent p1, CalendarEvent p2) {
		int i;
		
		if (ascending) {
			i=Integer.compare(p1.routeId,p2.routeId);
			if (i!=0) return i;
		} 
		else {
			i=Integer.compare(p2.routeId,p1.routeId);
			if (i!=0) return i;
		}
		i=Long.compare(p1.sortTime,p2.sortTime);
		return i;
    }
}
