/*
 * Orders entries by name, ignoring case, and leaves null and tie handling to
 * StringUtils.compareIgnoreCase.
 */
package sk.alsato.tanzanit.model3;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class EntryNameComparator implements Comparator<Entry> {

  @Override
  public int compare(Entry lhs, Entry rhs) {
    return StringUtils.compareIgnoreCase(lhs.name, rhs.name);
  }
}
