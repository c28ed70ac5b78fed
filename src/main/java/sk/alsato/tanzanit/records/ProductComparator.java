/*
 * Orders products by name ignoring case, and falls back to sku when the names compare equal.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

import sk.alsato.tanzanit.util.StringUtils;

public class ProductComparator implements Comparator<Product> {

    @Override
    public int compare(Product A, Product B) {
        int dif = StringUtils.compareIgnoreCase(A.name, B.name);
        if (dif == 0) {
            dif = StringUtils.compareIgnoreCase(A.sku, B.sku);
        }
        return dif;
    }
}
