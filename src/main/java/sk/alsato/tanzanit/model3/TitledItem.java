/*
 * Item with kind, title3 and a rank that starts at -1.
 */
package sk.alsato.tanzanit.model3;

public class TitledItem extends sk.alsato.tanzanit.f.base.Item {

  public int kind;

  public String title3;

  public int rank = -1;
}
