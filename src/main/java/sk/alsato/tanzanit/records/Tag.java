/*
 * Plain item holding an id and a name.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Tag extends Item {

    public int id;
    public String name;

}
