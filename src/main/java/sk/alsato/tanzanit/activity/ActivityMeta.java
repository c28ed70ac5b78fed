/*
 * Item subclass with two int fields, sequence and version, and no behaviour.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.Item;

public class ActivityMeta extends Item {
    public int sequence;
    public int version;
}
