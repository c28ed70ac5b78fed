/*
 * Typed list of Product records that adds no behaviour to RecordList.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class ProductList extends RecordList<Product> {
}
