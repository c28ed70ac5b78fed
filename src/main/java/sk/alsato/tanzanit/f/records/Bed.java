/*
 * Plain data holder for a bed in a room, with number, status, product, position and file data id.
 */
package sk.alsato.tanzanit.f.records;

import sk.alsato.tanzanit.f.base.Item;

public class Bed extends Item {

    public int roomId;

    public int number;

    public int status;

    public int productId;

    public int position;

    public int fileDataId;
}
