/*
 * Item with two integer counters, countA and countB.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.Item;

public class Tally extends Item {

  public int countA;
  public int countB;
}
