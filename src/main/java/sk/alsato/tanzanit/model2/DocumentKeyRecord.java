/*
 * Plain item with a code, a sequence number and a sortOrder string.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class DocumentKeyRecord extends Item {

    public int code;
    public int sequence;
    public String sortOrder;
}
