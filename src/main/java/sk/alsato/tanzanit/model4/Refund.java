/*
 * Refund record linked to a payment by paymentId, with request and processing dates; isValid
 * always returns true.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Refund extends BaseRecord {

  public int paymentId;

  public boolean isValid() {
    return true;
  }

  public Date requested;

  public Date processed;

  public int refundId;
}
