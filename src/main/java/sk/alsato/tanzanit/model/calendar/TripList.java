/*
 * Typed RecordList of Trip with no members of its own.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.RecordList;

public class TripList extends RecordList<Trip> {

}
