/*
 * Callback pair through which an event box reports single and double taps.
 */
package sk.alsato.tanzanit.ui.calendar;

import sk.alsato.tanzanit.model.calendar.CalendarEvent;

public interface CalendarEventListener {
    void onEventSingleTap(CalendarEvent event);
    void onEventDoubleTap(CalendarEvent event);
}
