/*
 * Typed RecordList of Visit with no members of its own.
 */
package sk.alsato.tanzanit.model.calendar;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitList extends RecordList<Visit> {

}
