/*
 * Typed RecordList of Slot records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class SlotList extends RecordList<Slot> {

}
