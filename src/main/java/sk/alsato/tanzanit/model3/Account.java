/*
 * Plain account record on BaseRecord with public fields; isEnabled returns true whatever the
 * fields hold.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Account extends BaseRecord {

  public String login;

  public String displayName;


  public int accessLevel;

  public int quota;

  public boolean isEnabled() {
    return true;
  }

  public int retries;

  public String secretHint;
}
