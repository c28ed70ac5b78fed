/*
 * Coupon record with id, value, issue and expiry dates; isValid returns true whatever the dates
 * hold.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Coupon extends BaseRecord {

  public Date expires;

  public Date issued;

  public boolean isValid() {
    return true;
  }

  public int couponId;

  public int value;
}
