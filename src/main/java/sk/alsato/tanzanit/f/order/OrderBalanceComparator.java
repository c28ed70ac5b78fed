package sk.alsato.tanzanit.f.order;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringHelper;

/**
 * Orders balances by sortKey, ignoring case, through StringHelper.compareIgnoreCase.
 */
public class OrderBalanceComparator implements Comparator<OrderBalance> {

   @Override
   public int compare(OrderBalance left, OrderBalance right) {
      return StringHelper.compareIgnoreCase(left.sortKey, right.sortKey);
   }

}
