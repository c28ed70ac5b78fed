/*
 * Item with band, code, amount and zone; Person uses code to pass a person id.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.Item;

public class Tariff extends Item
{
    public int band;
    public int code;
    public int amount;
    public int zone;
}
