/*
 * Holds one coupon as public fields for code, validity and expiry dates, count and status; isValid
 * accepts every instance.
 */
package sk.alsato.tanzanit.f.coupon;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Coupon extends BaseRecord {

   public int id;

   public int type;

   public String code;

   public Date validUntil;

   public Date expiryDate;

   public int count;

   public Date createdDate;

   public int status;

   public Date modifiedDate;

   public boolean isValid() {
      return true;
   }

}
