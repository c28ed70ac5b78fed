/*
 * Typed RecordList of Shift records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class ShiftList extends RecordList<Shift> {

}
