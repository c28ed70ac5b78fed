/*
 * PlanSale list with lookup by key.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class PlanSaleList extends RecordList <PlanSale>
{
    /**
     * Linear scan returning the first index whose key equals n, or -1; findByKey maps -1 to null.
     */
    public int indexOfKey(final int n) {
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); ++i) {
                if (this.get(i).key == n) {
                    return i;
                }
            }
        }
        return -1;
    }
    public PlanSale findByKey(final int n) {
        final int index = this.indexOfKey(n);
        return (index >= 0) ? this.get(index) : null;
    }
}
