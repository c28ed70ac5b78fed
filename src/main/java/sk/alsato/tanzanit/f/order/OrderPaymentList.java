/*
 * Keeps an order's payments, removes them by typeId, and assigns them to an order before saving
 * each one.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class OrderPaymentList extends RecordList<OrderPayment> {

   /**
    * Matches typeId. i-- keeps the shifted element from being skipped.
    */
   public void removeByTypeId(int typeId) {
      if (size() > 0) {
         for (int i = 0; i < size(); i++) {
            OrderPayment payment = get(i);
            if (payment.typeId == typeId) {
               remove(i);
               i--;
            }
         }
      }
   }

   /**
    * Sets orderId on every payment and inserts each through OrderPayment.save; no result is
    * returned.
    */
   public void assignAll(TanzanitDatabase dm, int orderId) {
      for (OrderPayment payment : this) {
         payment.orderId = orderId;
         payment.save(dm);
      }
   }

}
