/*
 * Typed RecordList of BookingReceipt records with no members of its own.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.RecordList;

public class BookingReceiptList extends RecordList<BookingReceipt> {
}
