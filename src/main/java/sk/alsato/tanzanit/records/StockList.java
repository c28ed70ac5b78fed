/*
 * Stock list with lookup by code and type.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class StockList extends RecordList <Stock>
{
    /**
     * Linear scan for the first element matching both code and type, or -1; findByCodeAndType maps
     * -1 to null.
     */
    public int indexOfCodeAndType(final int n, final int n2) {
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); ++i) {
                if (this.get(i).code == n && this.get(i).type == n2) {
                    return i;
                }
            }
        }
        return -1;
    }
    public Stock findByCodeAndType(final int n, final int n2) {
        final int index = this.indexOfCodeAndType(n, n2);
        return (index >= 0) ? this.get(index) : null;
    }
}
