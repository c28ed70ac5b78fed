/*
 * Typed RecordList of Booking records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class BookingList extends RecordList<Booking> {

}
