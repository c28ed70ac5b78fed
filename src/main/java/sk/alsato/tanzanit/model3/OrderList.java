/*
 * Order list with bulk removal by line id and bulk status assignment.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.RecordList;

public class OrderList extends RecordList<Order> {

  public void removeByLineId(int lineId) {
    int i = 0;
    while (i < size()) {
      if (get(i).lineId == lineId) {
        remove(i);
        // Steps back so that the element shifted into slot i is checked again after i++.
        i--;
      }
      i++;
    }
  }

  /**
   * Sets the same status on every order in the list.
   */
  public void setStatus(int status) {
    for (Order order : this) {
      order.status = status;
    }
  }
}
