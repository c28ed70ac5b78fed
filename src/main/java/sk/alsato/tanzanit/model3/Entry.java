/*
 * Record with number, name, dates, count, flags and extra text, linked to an EventList parent;
 * EntryList.markSelected sets selected, and isValid always returns true.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Entry extends BaseRecord {

  public int number;

  public String name;
  public Date date;
  public int count;

  public Date expires;

  public int flags;

  public String extra;

  public boolean isValid() {
    return true;
  }

  public EventList parent;

  public boolean selected;
}
