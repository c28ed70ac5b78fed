/*
 * Booking record with guests, dates, nights and id; room holds a PaymentList, and
 * BookingDateComparator sorts on guest.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Booking extends BaseRecord {

  public int guests;

  public Date checkIn;
  public Date checkOut;

  public boolean isValid() {
    return true;
  }

  public int nights;

  public Date cancelled;

  public int bookingId;

  public PaymentList room;

  public String guest;

  public Date paidUntil;
}
