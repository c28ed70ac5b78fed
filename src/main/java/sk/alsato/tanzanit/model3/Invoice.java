/*
 * Invoice record that carries its order lines as an OrderList; InvoiceList matches on number and
 * sets selected through markSelected.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Invoice extends BaseRecord {

  public int number;

  public String customer;

  public Date issued;

  public int status;

  public Date due;

  public String note;


  public OrderList lines;

  public boolean isPayable() {
    return true;
  }

  public int total;

  public String currency;

  public boolean selected;
}
