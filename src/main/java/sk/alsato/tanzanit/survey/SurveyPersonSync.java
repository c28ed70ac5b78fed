/*
 * Converts survey-person records between JSON and Settlement objects for sync: parseItem collects
 * valid parsed records into persons, and toJson builds the outgoing object from a Settlement.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Settlement;
import sk.alsato.tanzanit.model4.SettlementList;

import d.a.a.util.TextUtil;

public class SurveyPersonSync extends SyncResponse {

    public SettlementList persons = new SettlementList();

    /**
     * Keys match case-insensitively; SurveyId goes to settlementId, PersonId to kind, and the
     * three timestamps RegTime, ModiTime and ServerTime to opened, closed and due. Null or
     * unrecognized keys leave the defaults, and a record failing isValid yields null.
     */
    public static Settlement parseSurveyPerson(JSONObject obj) {
        Settlement p = new Settlement();
        JSONArray arr = obj.names();
        for (int i = 0; i < arr.length(); i++) {
            String key = arr.optString(i);
            if (key != null && !obj.isNull(key)) {
                if (key.equalsIgnoreCase("SurveyId")) {
                    p.settlementId = obj.optInt(key);
                } else if (key.equalsIgnoreCase("PersonId")) {
                    p.kind = obj.optInt(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    p.opened = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    p.closed = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    p.due = TextUtil.parseMsDateAlt(obj.optString(key));
                }
            }
        }
        return (!p.isValid()) ? null : p;
    }

    /**
     * RegTime is written only when opened is set. ModiTime takes due when present and otherwise
     * closed, so a record with both set reports due; ServerTime is not written.
     */
    public static JSONObject toJson(Settlement model) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("SurveyId", model.settlementId);
        obj.put("PersonId", model.kind);
        if (model.opened != null)
            obj.put("RegTime", TextUtil.formatMsDateAlt(model.opened));
        obj.put("ModiTime", TextUtil.formatMsDateAlt((model.due != null) ? model.due : model.closed));
        return obj;
    }

    @Override
    public void parseItem(JSONObject object) {
        Settlement object2 = parseSurveyPerson(object);
        if (object2 != null)
            persons.add(object2);
    }
}
