/*
 * Item with four integer counters, countA to countD, and no behaviour.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Measure extends Item {

  public int countA;
  public int countB;
  public int countC;
  public int countD;

}
