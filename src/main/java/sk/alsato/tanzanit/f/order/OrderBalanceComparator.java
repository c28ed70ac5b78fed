package sk.alsato.tanzanit.f.order;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

/**
 * Orders balances by sortKey, ignoring case, through StringUtils.compareIgnoreCase.
 */
public class OrderBalanceComparator implements Comparator<OrderBalance> {

   @Override
   public int compare(OrderBalance left, OrderBalance right) {
      return StringUtils.compareIgnoreCase(left.sortKey, right.sortKey);
   }

}
