/*
 * Typed RecordList of Totals records, with no members of its own.
 */
package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.RecordList;

public class TotalsList extends RecordList<Totals> {

}
