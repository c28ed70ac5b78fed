/*
 * A RecordList of positions that finds an entry by the pair of product id and warehouse id.
 */
package sk.alsato.tanzanit.model6;

import sk.alsato.tanzanit.f.base.RecordList;

public class PositionList extends RecordList<Position> {
    public PositionList() {
        super();
    }

    /**
     * A linear scan returns the first index where both ids match, or -1. For example, with entries
     * (1,2) and (1,3), asking for (1,3) gives 1.
     */
    public int indexOfPosition(int productId, int warehouseId) {
        if (size() > 0) {
            for (int i = 0; i < size(); i++) {
                Position position = get(i);
                if ((position.productId == productId) && (position.warehouseId == warehouseId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Position findPosition(int productId, int warehouseId) {
        int pos = indexOfPosition(productId, warehouseId);
        // No match returns null instead of calling get with -1.
        if (pos < 0) return null;
        return get(pos);
    }
}
