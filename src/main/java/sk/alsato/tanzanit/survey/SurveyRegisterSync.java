/*
 * Converts survey-register records between JSON and Transfer objects for sync: parseItem adds each
 * valid parsed record to registers, and toJson builds the outgoing object.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Transfer;
import sk.alsato.tanzanit.model4.TransferList;

import d.a.a.util.TextUtil;

public class SurveyRegisterSync extends SyncResponse {

    public TransferList registers = new TransferList();

    /**
     * SurveyId maps to fromId and RegisterId to toId, the same fields SurveyRegisterDao stores in
     * those columns; RegTime, ModiTime and ServerTime fill sent, received and settled. Keys match
     * without regard to case, and null values are skipped.
     */
    public static Transfer parseSurveyRegister(JSONObject obj) {
        Transfer p = new Transfer();
        JSONArray arr = obj.names();
        // names() gives null for an empty object, which is dropped like an invalid item.
        if (arr == null) return null;
        for (int i = 0; i < arr.length(); i++) {
            String key = arr.optString(i);
            if (key != null && !obj.isNull(key)) {
                if (key.equalsIgnoreCase("SurveyId")) {
                    p.fromId = obj.optInt(key);
                } else if (key.equalsIgnoreCase("RegisterId")) {
                    p.toId = obj.optInt(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    p.sent = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    p.received = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    p.settled = TextUtil.parseMsDateAlt(obj.optString(key));
                }
            }
        }
        return (!p.isValid()) ? null : p;
    }

    /**
     * RegTime is always written from sent. ModiTime prefers settled and falls back to received, so
     * a record that has been settled reports that time; ServerTime is not sent.
     */
    public static JSONObject toJson(Transfer model) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("SurveyId", model.fromId);
        obj.put("RegisterId", model.toId);
        obj.put("RegTime", TextUtil.formatMsDateAlt(model.sent));
        obj.put("ModiTime", TextUtil.formatMsDateAlt((model.settled != null) ? model.settled : model.received));
        return obj;
    }

    @Override
    public void parseItem(JSONObject object) {
        Transfer object2 = parseSurveyRegister(object);
        if (object2 != null)
            registers.add(object2);
    }
}
