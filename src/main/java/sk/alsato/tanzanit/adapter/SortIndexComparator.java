/*
 * Orders ListItems ascending by sortIndex; Integer.compareTo cannot overflow the way subtraction
 * could.
 */
package sk.alsato.tanzanit.adapter;

public class SortIndexComparator implements java.util.Comparator<ListItem> {

    @Override
    public int compare(ListItem objectA, ListItem objectB) {
    	return ((Integer)objectA.sortIndex).compareTo(objectB.sortIndex);
    }
}
