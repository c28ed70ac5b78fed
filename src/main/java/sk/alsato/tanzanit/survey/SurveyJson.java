/*
 * Converts survey records between sync JSON and Folio, including the nested register, person and
 * answers, each handled by its own parser class. parseItem overrides SyncResponse: it turns each
 * object into a Folio and keeps the valid ones in surveys. toJson builds the object that is sent
 * out.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.FolioList;
import sk.alsato.tanzanit.model4.Folio;

public class SurveyJson extends SyncResponse {

    public FolioList surveys = new FolioList();

    /**
     * Keys are matched without regard to case, so surveyId and SURVEYID both set surveyId. Keys
     * holding JSON null are skipped, and unknown keys are ignored. Dates use parseMsDateAlt, the
     * counterpart of formatMsDateAlt in toJson. Register and Person must be objects and Answers an
     * array, or getJSONObject or getJSONArray throws JSONException. An item rejected by isValid
     * gives null.
     */
    public static Folio fromJson(JSONObject pJson) throws JSONException {
        Folio item = new Folio();
        JSONArray p = pJson.names();
        for (int i = 0; i < p.length(); i++) {
            String key = p.optString(i);
            if (key == null || pJson.isNull(key)) continue;
            if (key.equalsIgnoreCase("SurveyId"))
                item.surveyId = pJson.optInt(key);
            else if (key.equalsIgnoreCase("EnquiryId"))
                item.enquiryId = pJson.optInt(key);
            else if (key.equalsIgnoreCase("Value"))
                item.value = pJson.optInt(key);
            else if (key.equalsIgnoreCase("UserId"))
                item.userId = pJson.optInt(key);
            else if (key.equalsIgnoreCase("RegTime"))
                item.regTime = TextUtil.parseMsDateAlt(pJson.optString(key));
            else if (key.equalsIgnoreCase("ModiTime"))
                item.modiTime = TextUtil.parseMsDateAlt(pJson.optString(key));
            else if (key.equalsIgnoreCase("State"))
                item.state = pJson.optInt(key);
            else if (key.equalsIgnoreCase("StateUser"))
                item.stateUser = pJson.optInt(key);
            else if (key.equalsIgnoreCase("ServerTime"))
                item.serverTime = pJson.optString(key);
            else if (key.equalsIgnoreCase("Register"))
                item.register = SurveyRegisterSync.parseSurveyRegister(pJson.getJSONObject(key));
            else if (key.equalsIgnoreCase("Person"))
                item.person = SurveyPersonSync.parseSurveyPerson(pJson.getJSONObject(key));
            else if (key.equalsIgnoreCase("Answers"))
                item.answers = SurveyAnswerJson.listFromJson(pJson.getJSONArray(key));
        }
        return item.isValid() ? item : null;
    }
    /**
     * ServerTime comes from serverTime, or else from modiTime, and is omitted when neither is set.
     * ModiTime and StateUser are never sent. Answers are omitted when empty.
     */
    public static String toJson(Folio pItem) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("SurveyId", pItem.surveyId);
        c.put("EnquiryId", pItem.enquiryId);
        c.put("Value", pItem.value);
        c.put("UserId", pItem.userId);
        c.put("RegTime", TextUtil.formatMsDateAlt(pItem.regTime));
        c.put("State", pItem.state);
        if (!TextUtil.isEmpty(pItem.serverTime))
            c.put("ServerTime", pItem.serverTime);
        else if (pItem.modiTime != null) c.put("ServerTime", TextUtil.formatMsDateAlt(pItem.modiTime));
        // Register
        if (pItem.register != null) c.put("Register", SurveyRegisterSync.toJson(pItem.register));
        // Person
        if (pItem.person != null) c.put("Person", SurveyPersonSync.toJson(pItem.person));
        // Answers
        if (pItem.answers != null && pItem.answers.size() > 0)
            c.put("Answers", SurveyAnswerJson.listToJson(pItem.answers));
        // Call
        if (pItem.call != null)  c.put("Call", sk.alsato.tanzanit.call.SurveyJson.toJson(pItem.call));
        return c.toString();
    }

    @Override
    public void parseItem(JSONObject obj) throws JSONException {
        Folio survey = fromJson(obj);
        // Null results are dropped, so surveys holds only items that passed isValid.
        if (survey != null) surveys.add(survey);
    }
}
