/*
 * A RecordList typed to Coupon, adding no members of its own.
 */
package sk.alsato.tanzanit.f.coupon;

import sk.alsato.tanzanit.f.base.RecordList;

public class CouponList extends RecordList<Coupon> {
}
