/*
 * Holds loaded orders with linear lookups by number and id, bulk editable switching and a balance
 * check across orders. The id helpers ask IdGenerator first. When it returns a negative id, they
 * move below every negative id already used in this list, so new local ids do not collide with
 * unsaved orders.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.MultiorderList;
import sk.alsato.tanzanit.util.IdGenerator;

public class OrderList extends RecordList<Order> {

   /**
    * Example: a generator value of -3 with orders at -3 and -7 becomes -4, then -8. A non-negative
    * generator value is returned unchanged.
    */
   public int nextMultiorderId() {
      int result = IdGenerator.nextId("ord_Order_MultiorderId");
      if (result < 0) {
         if (size() > 0) {
            for (Order order : this) {
               int number = order.multiorderId;
               if (number < 0 && number <= result) {
                  result = number - 1;
               }
            }
         }
      }

      return result;
   }

   public int nextId() {
      return nextNumber(null);
   }

   /**
    * Same as nextMultiorderId for order ids, also scanning the orders attached to the external media.
    */
   public int nextNumber(MultiorderList external) {
      // Same key as Order.getTableName.
      int result = IdGenerator.nextId("ord_Order");
      if (result < 0) {
         for (Order order : this) {
            int number = order.id;
            if (number < 0 && number <= result) {
               result = number - 1;
            }
         }

         if (external != null) {
            for (CallMedia media : external) {
               Order order = media.media;
               // Media without an order are skipped.
               if (order != null) {
                  int number = order.id;
                  if (number < 0 && number <= result) {
                     result = number - 1;
                  }
               }
            }
         }
      }

      return result;
   }

   /**
    * Compares each order's number, not its code, with the argument.
    */
   public int indexOfCode(String code) {
      if (size() > 0) {
         for (int i = 0; i < size(); i++) {
            Order order = get(i);
            if (order.number.equals(code)) {
               return i;
            }
         }
      }
      return -1;
   }

   public int indexOfId(int orderId) {
      if (size() > 0) {
         for (int i = 0; i < size(); i++) {
            if (get(i).id == orderId) {
               return i;
            }
         }
      }
      return -1;
   }

   public Order getAt(int index) {
      return size() > index ? get(index) : null;
   }

   public Order findByCode(String code) {
      int index = indexOfCode(code);
      return index >= 0 ? get(index) : null;
   }

   public Order findById(int orderId) {
      int index = indexOfId(orderId);
      return index >= 0 ? get(index) : null;
   }

   public void setAllEditable(boolean flag) {
      if (size() > 0) {
         for (Order order : this) {
            order.editable = flag;
         }
      }
   }

   /**
    * Passes its argument to containsOrderId, so it matches balances whose orderId equals it.
    */
   public boolean hasBalance(int itemId) {
      if (size() > 0) {
         for (Order order : this) {
            if (order.balances.containsOrderId(itemId)) {
               return true;
            }
         }
      }

      return false;
   }

}
