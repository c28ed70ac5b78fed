/*
 * RecordList typed to Order, with no members of its own.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class OrderList extends RecordList<Order> {

}
