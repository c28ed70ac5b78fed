/*
 * A RecordList typed to Voucher, adding no members of its own.
 */
package sk.alsato.tanzanit.f.coupon;

import sk.alsato.tanzanit.f.base.RecordList;

public class VoucherList extends RecordList<Voucher> {
}
