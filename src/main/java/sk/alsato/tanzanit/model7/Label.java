/*
 * Holds a name and an integer code as a record.
 */
package sk.alsato.tanzanit.model7;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Label extends BaseRecord {
    public Label() {
    }

    public String name;
    public int code;
}
