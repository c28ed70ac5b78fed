/*
 * Record pairing a user string with a filter string; isEnabled always returns true.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Credential extends BaseRecord {

  public String user;

  public String filter;

  public boolean isEnabled() {
    return true;
  }
}
