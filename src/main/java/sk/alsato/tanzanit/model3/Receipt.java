/*
 * Receipt record with payer, amount, method, reference, memo, voided flag and several dates;
 * isPayable always returns true, even when voided is set.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Receipt extends BaseRecord {

  public int number;

  public String payer;

  public int amount;

  public int method;

  public Date paid;

  public int reference;


  public String memo;

  public boolean voided;

  public boolean isPayable() {
    return true;
  }

  public int sequence;

  public Date cleared;

  public Date created;
}
