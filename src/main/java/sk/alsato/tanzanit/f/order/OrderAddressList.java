/*
 * A RecordList typed to OrderAddress, adding no members of its own.
 */
package sk.alsato.tanzanit.f.order;

import sk.alsato.tanzanit.f.base.RecordList;

public class OrderAddressList extends RecordList<OrderAddress> {
}
