/*
 * Typed RecordList of ActivityPeriod records that adds no members of its own.
 */
package sk.alsato.tanzanit.activity;

import sk.alsato.tanzanit.f.base.RecordList;

public class ActivityPeriodList extends RecordList<ActivityPeriod> {
}
