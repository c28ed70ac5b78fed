/*
 * Plain item with type, code and sequence numbers and no behaviour.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class CallRecord extends Item {

    public int type;
    public int code;
    public int sequence;
}
