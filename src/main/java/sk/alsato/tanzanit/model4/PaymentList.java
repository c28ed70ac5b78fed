/*
 * Payment list that finds payments by paymentId.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.RecordList;

public class PaymentList extends RecordList<Payment> {

  /**
   * Linear scan that stops at the first match; returns -1 when there is none or the list is empty.
   */
  public int indexOfPayment(int id) {
    int found = -1;
    if (size() > 0) {
      for (int i = 0; i < size(); i++) {
        Payment p = get(i);
        if (p.paymentId == id) {
          found = i;
          break;
        }
      }
    }
    return found;
  }

  /**
   * Returns null when no payment has that id.
   */
  public Payment findById(int id) {
    Payment found = null;
    int index = indexOfPayment(id);
    if (index >= 0) {
      found = get(index);
    }
    return found;
  }
}
