/*
 * Orders ListItems ascending by the timestamp of the record they wrap, reading a different date
 * field for each of four record types, so a list mixing those types sorts chronologically.
 */
package sk.alsato.tanzanit.adapter;

import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.model2.CallPerson;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model5.TagRecord;

public class DateItemComparator implements java.util.Comparator<ListItem> {

    @Override
    public int compare(ListItem objectA, ListItem objectB) {
    	// Items wrapping none of the four types keep 0, so they sort before every record dated
    	// after the epoch.
    	long dateA = 0, dateB = 0;

    	if (objectA.item instanceof CallPerson) {
    		dateA = ((CallPerson)objectA.item).createdDate.getTime();
    	} 
    	if (objectA.item instanceof TagRecord) {
    		dateA = ((TagRecord)objectA.item).startDate.getTime();
    	} 
    	if (objectA.item instanceof CallNote) {
    		dateA = ((CallNote)objectA.item).createdDate.getTime();
    	} 
    	if (objectA.item instanceof Invoice) {
    		dateA = ((Invoice)objectA.item).issued.getTime();
    	} 

    	if (objectB.item instanceof CallPerson) {
    		dateB = ((CallPerson)objectB.item).createdDate.getTime();
    	} 
    	if (objectB.item instanceof TagRecord) {
    		dateB = ((TagRecord)objectB.item).startDate.getTime();
    	} 
    	if (objectB.item instanceof CallNote) {
    		dateB = ((CallNote)objectB.item).createdDate.getTime();
    	}
    	if (objectB.item instanceof Invoice) {
    		dateB = ((Invoice)objectB.item).issued.getTime();
    	}     	
    	
    	// Long.compareTo is used instead of subtracting and casting to int, which could overflow
    	// on large millisecond gaps; e.g. 1000 against 2000 gives a negative result, so A sorts
    	// first.
    	return ((Long)dateA).compareTo(dateB);
    }
}
