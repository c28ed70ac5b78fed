/*
 * Event record with id, message, detail, start and end dates, and kind, level and source codes;
 * isValid always returns true.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Event extends BaseRecord {

  public int eventId;
  public String message;
  public String detail;

  public Date started;

  public Date ended;

  public int kindCode;

  public boolean isValid() {
    return true;
  }

  public int level;

  public int source;
}
