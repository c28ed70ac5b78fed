/*
 * Typed RecordList of Occurrence records; adds no members of its own.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.RecordList;

public class EventList extends RecordList<Occurrence> {

}
