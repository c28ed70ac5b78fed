/*
 * Plain item holding an id, a kind and an amount.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Fee extends Item {

    public int id;
    public int kind;
    public int amount;

}
