/*
 * Typed list of Comment records that adds no behaviour to RecordList.
 */
package sk.alsato.tanzanit.records;

import sk.alsato.tanzanit.f.base.RecordList;

public class CommentList extends RecordList<Comment> {
}
