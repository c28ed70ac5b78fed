/*
 * Holds one voucher with name, code, status and dates as public fields; isValid always returns
 * true.
 */
package sk.alsato.tanzanit.f.coupon;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Voucher extends BaseRecord {

   public int id;

   public int status;

   public String name;

   public String code;

   public Date createdDate;

   public Date expiryDate;

   public boolean isValid() {
      return true;
   }

}
