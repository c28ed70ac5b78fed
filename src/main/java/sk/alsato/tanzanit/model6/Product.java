/*
 * A product record holding an id and a name. isValid accepts every instance.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Product extends BaseRecord {
    public int		    productId;
    public String 	    name;

    public boolean isValid() {
        return true;
    }
}
