/*
 * Typed RecordList of DocumentEntry rows that adds no methods of its own.
 */
package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.f.base.RecordList;

public class DocumentList extends RecordList<DocumentEntry> {
}
