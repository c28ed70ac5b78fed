/*
 * Plain data holder for a typed note with author, product and brand ids.
 */
package sk.alsato.tanzanit.f.records;

import sk.alsato.tanzanit.f.base.Item;

public class Note extends Item {

    public int typeId;

    public int authorId;

    public int productId;

    public int brandId;
}
