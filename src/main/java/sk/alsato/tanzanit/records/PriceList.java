/*
 * Typed list of Price records with no extra behavior.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class PriceList extends RecordList <Price>
{
}
