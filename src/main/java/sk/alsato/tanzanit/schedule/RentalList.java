/*
 * Typed RecordList of Rental records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class RentalList extends RecordList<Rental> {

}
