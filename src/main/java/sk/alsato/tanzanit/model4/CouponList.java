/*
 * Typed RecordList of Coupon records with no members of its own.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.RecordList;

public class CouponList extends RecordList<Coupon> {
}
