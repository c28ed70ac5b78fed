/*
 * Plain item with type, status, code and sequence fields and no logic.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class ContactRecord extends Item {

    public int type;
    public int status;

    public int code;
    public int sequence;
}
