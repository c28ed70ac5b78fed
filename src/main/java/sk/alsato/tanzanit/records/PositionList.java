/*
 * Position list with code extraction, lookup by person key and code, and a bulk insert under one
 * owner key.
 */
package sk.alsato.tanzanit.records;

import java.util.ArrayList;
import java.util.Iterator;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;

public class PositionList extends RecordList <Position>
{
    public ArrayList<Integer> getCodes() {
        // An empty list yields null, not an empty ArrayList, so callers of getCodes and getIds
        // must check for null; example: codes 3 and 7 give [3, 7] in list order.
        ArrayList<Integer> list = null;
        if (this.size() > 0) {
            list = new ArrayList<Integer>();
            final Iterator<Position> iterator = this.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next().code);
            }
        }
        return list;
    }

    /**
     * Linear scan on personKey and code; returns the first match or -1, and findByKeyAndCode maps
     * -1 to null.
     */
    public int indexOfKeyAndCode(final int n, final int n2) {
        if (this.size() > 0) {
            for (int i = 0; i < this.size(); ++i) {
                if (this.get(i).personKey == n && this.get(i).code == n2) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void insertAll(final TanzanitDatabase tanzanitDatabase, final int personKey) {
        final Iterator<Position> iterator = this.iterator();
        while (iterator.hasNext()) {
            final Position position = iterator.next();
            // Overwrites each position's personKey before its insert; insert results are dropped.
            position.personKey = personKey;
            position.insert(tanzanitDatabase);
        }
    }

    public Position findByKeyAndCode(final int n, final int n2) {
        final int index = this.indexOfKeyAndCode(n, n2);
        return (index >= 0) ? this.get(index) : null;
    }

    /**
     * The code of every position, as getCodes gives them.
     */
    public ArrayList<Integer> getIds() {
        return getCodes();
    }

}
