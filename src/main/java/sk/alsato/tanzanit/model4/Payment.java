/*
 * Payment record with id, amount, kind, dates and reference; rate holds a ReportList, and isValid
 * always returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Payment extends BaseRecord {

  public Date due;

  public boolean isValid() {
    return true;
  }

  public int paymentId;


  public int amount;

  public int kind;

  public ReportList rate;

  public Date paid;

  public String reference;
}
