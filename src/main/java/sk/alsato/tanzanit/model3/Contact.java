/*
 * Contact record with name, email and phone strings; isValid returns true whatever they hold.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Contact extends BaseRecord {

  public String firstName;
  public String lastName;

  public String email;

  public String phone;

  public boolean isValid() {
    return true;
  }
}
