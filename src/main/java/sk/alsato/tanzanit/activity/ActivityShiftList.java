/*
 * Typed RecordList of ActivityShift records that adds no members of its own.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.RecordList;

public class ActivityShiftList extends RecordList<ActivityShift> {
}
