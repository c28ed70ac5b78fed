/*
 * Item with avatar and nick strings, pixel width and height, and a rating.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Profile extends Item {

  public String avatar;
  public String nick;

  public int widthPx;
  public int heightPx;

  public int rating;

}
