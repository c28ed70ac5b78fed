/*
 * RecordList typed to Seat, with no members of its own.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class SeatList extends RecordList<Seat> {
}
