/*
 * List of Customer entries found by kind and count, with access that returns null past the end.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class PointList extends RecordList<Customer> {

    /**
     * Returns the first entry whose kind equals row and whose count equals col, or -1.
     */
    public int findIndex(int row, int col) {
        if (size() > 0) {
            Customer item;
            for (int i = 0; i < size(); i++) {
                item = get(i);
                if (item.kind == row && item.count == col) {
                    return i;
                }
            }
        }
        return -1;
    }

    public Customer getOrNull(int index) {
        return (size() > index ? get(index) : null);
    }

}
