package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

/**
 * Filter of call tara products: date carries LocationId, code CallId, sequence TaraId and type
 * BrandId; 0 adds no condition.
 */
public class ContactDateRecord extends Item {
    public int type;
    public int date;
    public int code;
    public int sequence;
}
