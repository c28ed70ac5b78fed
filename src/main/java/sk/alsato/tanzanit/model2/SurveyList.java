package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class SurveyList extends RecordList<SurveyEntry> {

    // While the stored counter is negative, the result goes below every such id already in the list
    public int nextSurveyId() {
        // Entries are compared by orderId. Because retval is negative here, only negative orderIds
        // can lower it. Example: a counter of -2 with orderIds -4 and 1 gives -5.
        int retval = IdGenerator.nextId("enq_Survey");
        if (retval < 0 && size() > 0) {
            for (SurveyEntry se : this) {
                if (se.orderId <= retval) {
                    retval = se.orderId - 1;
                }
            }
        }
        return retval;
    }

    /**
     * Matches surveyId and orderId together; the first match wins, and -1 means none.
     */
    public int findIndex(int surveyId, int orderId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                SurveyEntry mediaItem = get(i);
                if (mediaItem.surveyId == surveyId && mediaItem.orderId == orderId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateSurveyId(TanzanitDatabase db, int relid) {
        for (SurveyEntry item : this) {
            item.surveyId = relid;
            item.write(db);
        }
    }

    public SurveyEntry find(int surveyId, int orderId) {
        int index = findIndex(surveyId, orderId);
        if (index >= 0) {
            return get(index);
        }
        return null;
    }

    public void removeByKey(int surveyId, int orderId) {
        int index = findIndex(surveyId, orderId);
        if (index >= 0) {
            remove(index);
        }
    }

}
