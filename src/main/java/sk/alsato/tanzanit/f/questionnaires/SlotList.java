package sk.alsato.tanzanit.f.questionnaires;

import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Typed list of Slot records that adds nothing to RecordList.
 */
public class SlotList extends RecordList<Slot> {
}
