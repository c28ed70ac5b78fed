/*
 * Typed list of Note3 records that adds no behaviour to RecordList.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class NoteList2 extends RecordList<Note3> {
}
