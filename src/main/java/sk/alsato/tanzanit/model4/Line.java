/*
 * Item holding a text string and three integer counters.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.Item;

public class Line extends Item {

  public String text;

  public int countA;

  public int countB;

  public int countC;
  
}
