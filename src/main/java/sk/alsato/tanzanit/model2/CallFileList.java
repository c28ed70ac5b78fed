/*
 * A RecordList of CallFile rows with no members of its own.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.RecordList;

public class CallFileList extends RecordList<CallFile> {
	
	
}
