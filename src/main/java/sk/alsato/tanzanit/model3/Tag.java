/*
 * Item pairing a text string with an integer weight.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Tag extends Item {


  public String text;

  public int weight;

}
