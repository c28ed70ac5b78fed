package sk.alsato.tanzanit.model.sync;

import sk.alsato.tanzanit.f.base.RecordList;

/**
 * Outcomes of one order send, in the order the orders were sent.
 */
public class SendResultList extends RecordList<SendResult> {

    /** The first result for this order code, or null. */
    public SendResult find(String code) {
        for (SendResult item : this) {
            if (item.code != null && item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }
}
