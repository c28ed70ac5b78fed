/*
 * Item of integer fields only: five counters plus row, position, multimediaId, fileDataId and
 * master.
 */
package sk.alsato.tanzanit.model3;

import sk.alsato.tanzanit.f.base.Item;

public class Shipment extends Item {

  public int countA;
  public int countB;
  public int countC;
  public int countD;

  public int countE;

  public int rowId;
  public int position;
  public int multimediaId;
  public int fileDataId;
  public int master;

}
