/*
 * Item holding a numeric zip and a street string, and nothing more.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Address extends Item {


  public int zip;

  public String street;

}
