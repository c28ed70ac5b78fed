/*
 * Item with two sums; sumA starts at 0 and sumB at -1.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Totals extends Item {

  public int sumA;
  public int sumB = -1;

}
