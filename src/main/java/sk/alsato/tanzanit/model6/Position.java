/*
 * A stock position record keyed by product and warehouse ids, with quantity, a date range and an
 * attached Route of deliveries.
 */
package sk.alsato.tanzanit.model6;

import java.util.Date;

import sk.alsato.tanzanit.f.base.BaseRecord;

public class Position extends BaseRecord {
    public int		productId;
    public int		warehouseId;
    public int		quantity;
    public Date startDate;
    public Date endDate;

    public Route route;

    public boolean isValid() {
        return true;
    }
}
