package sk.alsato.tanzanit.f.records;

import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Typed list of Task records that adds nothing to RecordList.
 */
public class TaskList extends RecordList<Task> {
}
