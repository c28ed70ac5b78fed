/*
 * Typed RecordList of Session records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class SessionList extends RecordList<Session> {

}
