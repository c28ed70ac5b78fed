/*
 * A RecordList typed to Receipt, adding no members of its own.
 */
package sk.alsato.tanzanit.f.coupon;

import sk.alsato.tanzanit.f.base.RecordList;

public class ReceiptList extends RecordList<Receipt> {
}
