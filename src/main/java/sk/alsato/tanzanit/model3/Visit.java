/*
 * Visit record with arrival and leaving dates, duration and id; isValid always returns true.
 */
package sk.alsato.tanzanit.model3;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Visit extends BaseRecord {

  public Date arrived;

  public int duration;

  public Date left;

  public int visitId;

  public boolean isValid() {
    return true;
  }
}
