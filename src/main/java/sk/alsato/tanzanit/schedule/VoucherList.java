/*
 * Typed RecordList of Voucher records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class VoucherList extends RecordList<Voucher> {

}
