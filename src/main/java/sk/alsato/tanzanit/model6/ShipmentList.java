/*
 * A typed RecordList of Shipment records that adds no behaviour of its own.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class ShipmentList extends RecordList<Shipment> {
}
