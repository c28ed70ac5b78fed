/*
 * Item with five integer counters and a limit that starts at -1.
 */
package sk.alsato.tanzanit.model4;

import sk.alsato.tanzanit.f.base.Item;

public class Ledger extends Item {

  public int countA;
  public int countB;
  public int countC;
  public int countD;
  public int limit = -1;

  public int countE;
}
