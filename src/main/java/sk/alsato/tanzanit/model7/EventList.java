/*
 * A record list of Event items, adding no members of its own.
 */
package sk.alsato.tanzanit.model7;

import sk.alsato.tanzanit.f.base.RecordList;

public class EventList extends RecordList<Event> {

}
