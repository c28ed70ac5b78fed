/*
 * Typed RecordList of Visit records with no members of its own.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.RecordList;

public class VisitList extends RecordList<Visit> {
}
