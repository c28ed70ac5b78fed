/*
 * Typed RecordList holding PersonUserRecord entries; it adds no members of its own.
 */
package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

public class PersonUserRecordList extends RecordList<PersonUserRecord> {
}
