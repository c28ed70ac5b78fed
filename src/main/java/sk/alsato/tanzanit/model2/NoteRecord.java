/*
 * Plain item holding a text string with code and sequence numbers.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.Item;

public class NoteRecord extends Item {

    public String text;
    public int code;
    public int sequence;
}
