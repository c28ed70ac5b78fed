/*
 * Typed RecordList of YearMonth records, with no members of its own.
 */
package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.RecordList;

public class YearMonthList extends RecordList<YearMonth> {

}
