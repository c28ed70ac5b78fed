/*
 * Order record; OrderList.removeByLineId matches on lineId and OrderList.setStatus overwrites
 * status, while isOpen always returns true.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Order extends BaseRecord {

  public int number;

  public String label;

  public int quantity;

  public Date ordered;

  public boolean isOpen() {
    return true;
  }

  public int weight;

  public Date shipped;

  public String code;

  public int priority;

  public int lineId;

  public int status;
}
