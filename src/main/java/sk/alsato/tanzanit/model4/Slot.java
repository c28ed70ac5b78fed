/*
 * Item with four integer counters, countA to countD, and no behaviour.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.Item;

public class Slot extends Item {

  public int countA;
  public int countB;
  public int countC;
  public int countD;
}
