/*
 * Plain item holding type, status, code and sequence numbers, with no behaviour.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class AddressRecord extends Item {

    public int type;
    public int status;
    public int code;
    public int sequence;
}
