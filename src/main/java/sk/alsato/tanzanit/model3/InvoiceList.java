/*
 * Invoice list with a number lookup; its removal and marking methods accept untyped lists and skip
 * any element that is not an Invoice.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.RecordList;

public class InvoiceList extends RecordList<Invoice> {

  /**
   * Linear scan for the first invoice with that number; returns -1 when there is none or the list
   * is empty.
   */
  public int indexOfNumber(int number) {
    int result = -1;
    if (size() > 0) {
      for (int i = 0; i < size(); i++) {
        if (get(i).number == number) {
          return i;
        }
      }
    }
    return result;
  }

  /**
   * Does nothing on a null or empty argument or an empty list; otherwise each Invoice in all
   * removes the first own invoice with its number, and other objects are ignored.
   */
  public void removeAll(sk.alsato.tanzanit.f.base.BaseList all) {
    if (all != null) {
      if (size() > 0) {
        if (all.size() > 0) {
          for (Object obj : all) {
            if (obj instanceof Invoice) {
              Invoice rec = (Invoice)obj;
              int index = indexOfNumber(rec.number);
              if (index >= 0) {
                remove(index);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Marks the entries whose number is also in picked (null marks none).
   */
  public void markSelected(RecordList picked) {
    for (Invoice rec : this) {
      // Cleared first, so a null picked or a missing match leaves the invoice unmarked.
      rec.selected = false;
      if (picked == null) continue;
      for (Object obj : picked) {
        if (obj instanceof Invoice && ((Invoice) obj).number == rec.number) {
          rec.selected = true;
          break;
        }
      }
    }
  }
}
