/*
 * A typed RecordList of Address records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class AddressList extends RecordList<Address> {
}
