/*
 * Item of integer and string fields; priority starts at -1, and every other field keeps its Java
 * default.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Note extends Item {

  public int level;

  public String author;

  public int text;

  public int priority = -1;

  public String searchText;

  public String condition;

  public int registerId;

  public int partnerId;

  public int typeId;

}
