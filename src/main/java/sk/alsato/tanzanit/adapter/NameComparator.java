/*
 * Orders ListItems case-insensitively by the TagRecord name or Invoice customer they wrap; any
 * other payload compares as an empty string.
 */
package sk.alsato.tanzanit.adapter;

import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.util.StringUtils;

public class NameComparator implements java.util.Comparator<ListItem> {

    @Override
    public int compare(ListItem objectA, ListItem objectB) {
    	String a = "";
    	String b = "";
    	
    	if (objectA.item instanceof TagRecord) {
    		a = ((TagRecord)objectA.item).name;
    	} 
    	if (objectB.item instanceof TagRecord) {
    		b = ((TagRecord)objectB.item).name;
    	}
    	if (objectA.item instanceof Invoice) {
    		a = ((Invoice)objectA.item).customer;
    	}
    	if (objectB.item instanceof Invoice) {
    		b = ((Invoice)objectB.item).customer;
    	}
    	
    	// Mixed lists compare a tag name directly against an invoice customer.
    	return StringUtils.compareIgnoreCase(a, b);
    }
}
