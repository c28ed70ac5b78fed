/*
 * Saves a payment through OrderPersonDao.insertValues. Order.copyForEdit re-points existing
 * payments to the copy's id, and OrderPaymentList.assignAll sets orderId before each save.
 */
package sk.alsato.tanzanit.f.order;

import java.util.Date;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.campaign2.OrderPersonDao;
import sk.alsato.tanzanit.f.base.BaseRecord;

/**
 * Payment record linking to an order through orderId and typeId.
 */
public class OrderPayment extends BaseRecord {

   public int orderId;

   public int typeId;

   public int status;

   public Date createdDate;

   public Date dueDate;

   public Date paidDate;

   public int personId;

   public Date regTime;

   public Date modiTime;

   public Date serverTime;

   public int save(TanzanitDatabase dm) {
      return new OrderPersonDao(dm).insertValues(this);
   }

   public boolean isValid() {
      return true;
   }

}
