/*
 * Record linking a booking id to a receipt id, with printed and issued dates; isValid always
 * returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class BookingReceipt extends BaseRecord {

  public int bookingId;

  public int receiptId;

  public Date printed;

  public boolean isValid() {
    return true;
  }

  public Date issued;
}
