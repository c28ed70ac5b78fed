/*
 * Plain item carrying code, type and sequence numbers, with no logic.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class DocumentRecord extends Item {

    public int code;
    public int type;
    public int sequence;
}
