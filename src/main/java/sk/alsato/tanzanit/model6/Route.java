/*
 * A RecordList of Delivery records with no members of its own.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class Route extends RecordList<Delivery> {
}
