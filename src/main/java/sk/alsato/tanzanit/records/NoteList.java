/*
 * RecordList typed to Note2, with no members of its own.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class NoteList extends RecordList<Note2> {
}
