/*
 * Orders Reminder values by quote count, then by quote price, using explicit less-than and
 * greater-than tests.
 */
package sk.alsato.tanzanit.records;

import java.util.Comparator;

public class ItemComparator implements Comparator<Reminder> {

    private boolean ascending = true;

    public ItemComparator() {
    }

    @Override
    public int compare(Reminder left, Reminder right) {
        // Reads left.quote and right.quote without a null check, so a Reminder without a quote
        // throws NullPointerException.
        int comparison = 0;
        if (ascending) {
            if (left.quote.count < right.quote.count) comparison = -1;
            else if (left.quote.count > right.quote.count) comparison = 1;
            if (comparison == 0) {
                if (left.quote.price < right.quote.price) comparison = -1;
                else if (left.quote.price > right.quote.price) comparison = 1;
            }
        } else {
            // Descending reverses only the count test, while the price tie-break stays ascending.
            // Counts 5 and 3 put 5 first, but equal counts with prices 2 and 4 still put 2 first.
            if (right.quote.count < left.quote.count) comparison = -1;
            else if (right.quote.count > left.quote.count) comparison = 1;
            if (comparison == 0) {
                if (left.quote.price < right.quote.price) comparison = -1;
                else if (left.quote.price > right.quote.price) comparison = 1;
            }
        }
        return comparison;
    }
}
