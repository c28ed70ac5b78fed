/*
 * Typed RecordList of Sale records that declares nothing beyond its element type.
 */
package sk.alsato.tanzanit.sale;

import sk.alsato.tanzanit.f.base.RecordList;

public class SaleList extends RecordList<Sale> {

}
