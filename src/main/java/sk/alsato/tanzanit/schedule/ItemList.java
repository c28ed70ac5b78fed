/*
 * Typed RecordList of Item records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class ItemList extends RecordList<Item> {

}
