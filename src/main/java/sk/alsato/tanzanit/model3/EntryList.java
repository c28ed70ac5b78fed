/*
 * Entry list with a number lookup that is used to remove or mark entries matching another list.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.RecordList;

public class EntryList extends RecordList<Entry> {

  /**
   * Linear scan that returns the first index with that number, or -1 when there is none or the
   * list is empty.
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
   * Each element of all drops at most one own entry; two own entries numbered 5 against one in all
   * leaves one of them.
   */
  public void removeAll(EntryList all) {
    if (all.size() > 0) {
      for (Entry rec : all) {
        int index = indexOfNumber(rec.number);
        if (index >= 0) {
          remove(index);
        }
      }
    }
  }

  /**
   * Marks the entries whose number is also in picked (null marks none).
   */
  public void markSelected(EntryList picked) {
    for (Entry rec : this) {
      rec.selected = picked != null && picked.indexOfNumber(rec.number) >= 0;
    }
  }
}
