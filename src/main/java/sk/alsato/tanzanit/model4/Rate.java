/*
 * Item with two counters, a validity date range, a currency, and a discount that starts at -1.
 */
package sk.alsato.tanzanit.model4;

import java.util.Date;

import sk.alsato.tanzanit.f.base.Item;

public class Rate extends Item {

  public int discount = -1;

  public int countA;
  public Date validFrom;

  public int countB;
  public Date validTo;

  public String currency;
}
