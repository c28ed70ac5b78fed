package sk.alsato.tanzanit.model2;

import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.f.base.RecordList;
import sk.alsato.tanzanit.util.IdGenerator;

public class SurveyList extends RecordList<SurveyEntry> {

    // While the stored counter is negative, the result goes below every such id already in the list
    public int nextSurveyId() {
        // Entries are compared by surveyId. Because retval is negative here, only negative surveyIds
        // can lower it. Example: a counter of -2 with surveyIds -4 and 1 gives -5.
        int retval = IdGenerator.nextId("enq_Survey");
        if (retval < 0 && size() > 0) {
            for (SurveyEntry se : this) {
                if (se.surveyId <= retval) {
                    retval = se.surveyId - 1;
                }
            }
        }
        return retval;
    }

    /**
     * Matches callId and surveyId together; the first match wins, and -1 means none.
     */
    public int findIndex(int callId, int surveyId) {
        if (size() > 0) {
            for (int i = 0, n = size(); i < n; i++) {
                SurveyEntry mediaItem = get(i);
                if (mediaItem.callId == callId && mediaItem.surveyId == surveyId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void updateCallId(TanzanitDatabase db, int callId) {
        for (SurveyEntry item : this) {
            item.callId = callId;
            item.write(db);
        }
    }

    public SurveyEntry find(int callId, int surveyId) {
        int index = findIndex(callId, surveyId);
        if (index >= 0) {
            return get(index);
        }
        return null;
    }

    public void removeByKey(int callId, int surveyId) {
        int index = findIndex(callId, surveyId);
        if (index >= 0) {
            remove(index);
        }
    }

}
