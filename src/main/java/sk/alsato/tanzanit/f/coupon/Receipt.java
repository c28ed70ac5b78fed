/*
 * Holds one receipt as public fields for count, type, status, issue date, flags and reference;
 * isValid always returns true.
 */
package sk.alsato.tanzanit.f.coupon;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Receipt extends BaseRecord {

   public int id;

   public int count;

   public int type;

   public int status;

   public Date issuedDate;

   public int flags;

   public String reference;

   public boolean isValid() {
      return true;
   }

}
