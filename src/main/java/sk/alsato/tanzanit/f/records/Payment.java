/*
 * Plain record of a person's payment: amount, due and paid dates, creation and update times, and a
 * product price with its validFrom to validTo window. isValid always returns true.
 */
package sk.alsato.tanzanit.f.records;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Payment extends BaseRecord {

    public int id;

    public int personId;

    public double amount;

    public Date dueDate;

    public Date paidDate;

    public Date createdAt;

    public Date updatedAt;

    public int productPriceId;

    public int productId;

    public double price;

    public Date validFrom;

    public Date validTo;

    public Date regTime;

    public Date serverTime;

    public boolean isValid() {
        return true;
    }
}
