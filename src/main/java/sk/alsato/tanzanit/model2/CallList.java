/*
 * A list of calls whose getAt returns null at or past the end instead of throwing.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.RecordList;

public class CallList extends RecordList<Call> {

	public Call getAt(int position) {
		return size()>position?get(position):null;
	}
	
}
