package sk.alsato.tanzanit.f.order;

import java.util.ArrayList;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class OrderBalanceList extends RecordList<OrderBalance> {

   public int indexOfPair(int orderId, int productId) {
      if (size() > 0) {
         for (int i = 0; i < size(); i++) {
            OrderBalance balance = get(i);
            if (balance.orderId == orderId && balance.productId == productId) {
               return i;
            }
         }
      }
      return -1;
   }

   public boolean hasPositiveTotal() {
      // The running sum is kept as a double, so fractional balances add up. Two balances of
      // 0.4 give 0.8, so the result is true.
      double total = 0;

      for (OrderBalance balance : this) {
         total += balance.amount + balance.roundedClose;
      }

      return total > 0;
   }

   public int indexOfReverse(int productId, int orderId) {
      if (size() > 0) {
         for (int i = 0; i < size(); i++) {
            OrderBalance balance = get(i);
            if (balance.productId == productId && balance.orderId == orderId) {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Compares the argument with productId.
    */
   public int indexOfProduct(int productId) {
      for (int i = 0; i < size(); i++) {
         OrderBalance balance = get(i);
         if (balance.productId == productId) {
            return i;
         }
      }

      return -1;
   }

   public int countByOrderId(int orderId) {
      int result = 0;

      for (OrderBalance item : this) {
         if (item.orderId == orderId) {
            result++;
         }
      }

      return result;
   }

   public boolean containsOrderId(int orderId) {
      for (OrderBalance item : this) {
         if (item.orderId == orderId) {
            return true;
         }
      }
      return false;
   }

   /**
    * The minimum applies to one balance's amount+roundedClose, not to a sum across balances.
    */
   public boolean hasAmountAtLeast(int campaignId, int minimum) {
      for (OrderBalance balance : this) {
         if (balance.campaignId == campaignId && balance.amount + balance.roundedClose >= minimum) {
            return true;
         }
      }
      return false;
   }

   /**
    * Ordered quantity of the product over the balances; kind 1 counts the quantity, any other kind
    * the bonus quantity.
    */
   public int getQuantity(int productId, int kind) {
      double total = 0;
      for (OrderBalance balance : this) {
         if (balance.productId == productId) {
            total += kind == 1 ? balance.quantity : balance.bonusQuantity;
         }
      }
      return (int) total;
   }

   public OrderBalance getAt(int index) {
      return size() > index ? get(index) : null;
   }

   public OrderBalance findPair(int orderId, int productId) {
      int idx = indexOfPair(orderId, productId);
      return idx >= 0 ? get(idx) : null;
   }

   /**
    * Writes the argument into orderId of every balance, then saves each one.
    */
   public void assignAll(TanzanitDatabase dm, int orderId) {
      for (OrderBalance balance : this) {
         balance.orderId = orderId;
         balance.save(dm);
      }
   }

   /**
    * Raw list of productId values in list order, duplicates kept. Empty when there are no balances.
    */
   public ArrayList getProductIds() {
      ArrayList result = new ArrayList();

      if (size() > 0) {
         for (OrderBalance item : this) {
            result.add(item.productId);
         }
      }
      return result;
   }

}
