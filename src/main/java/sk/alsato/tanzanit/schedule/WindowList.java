/*
 * Typed RecordList of Window records, with no members of its own.
 */
package sk.alsato.tanzanit.schedule;

import sk.alsato.tanzanit.f.base.RecordList;

public class WindowList extends RecordList<Window> {

}
