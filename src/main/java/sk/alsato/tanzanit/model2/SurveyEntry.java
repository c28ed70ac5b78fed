/*
 * Survey attached to a call, with state, note, close time and an owning Folio. write goes through
 * a new CallSurveyDao's insertAndSync and returns its result, and isPersistable is always true.
 */
package sk.alsato.tanzanit.model2;

import java.util.Date;
import sk.alsato.tanzanit.TanzanitDatabase;
import sk.alsato.tanzanit.call.CallSurveyDao;
import sk.alsato.tanzanit.f.base.BaseRecord;
import sk.alsato.tanzanit.model4.Folio;

public class SurveyEntry extends BaseRecord {

    public int callId;
    public int surveyId;
    public Date createdAt;
    public Date updatedAt;
    public int state;
    public String note;
    public Date closedAt;
    public Folio owner;

    @Override
    public int write(TanzanitDatabase db) {
        CallSurveyDao dao = new CallSurveyDao(db);
        return dao.insertAndSync(this);
    }

    @Override
    public boolean isPersistable() {
        return true;
    }

}
