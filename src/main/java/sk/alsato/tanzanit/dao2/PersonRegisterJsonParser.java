/*
 * Converts person-register links between sync JSON objects and Visit records. parseItem collects
 * each valid parsed record into registers, and parseRegister maps the known keys onto Visit
 * fields. toJson and toJsonArray build outgoing JSON with the same key names.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Visit;
import sk.alsato.tanzanit.records.VisitList;

public class PersonRegisterJsonParser extends SyncResponse {

    /**
     * Accumulates records across parseItem calls; invalid items are skipped rather than added as
     * null.
     */
    public VisitList registers = new VisitList();

    @Override
    public void parseItem(JSONObject jsonObj) {
        Visit record = parseRegister(jsonObj);
        if (record != null) {
            registers.add(record);
        }
    }

    public static Visit parseRegister(JSONObject jsonObj) {
        Visit record = new Visit();
        JSONArray members = jsonObj.names();
        // names() gives null for an empty object, which is dropped like an invalid record.
        if (members == null) {
            return null;
        }

        // Keys are matched ignoring case, null values are skipped and unknown keys are ignored.
        // Date values are parsed with parseMsDateAlt.
        for (int j = 0; j < members.length(); j++) {
            String elementName = members.optString(j);
            if (elementName != null && !jsonObj.isNull(elementName)) {
                if (elementName.equalsIgnoreCase("PersonId")) {
                    record.type = jsonObj.optInt(elementName);
                } else if (elementName.equalsIgnoreCase("RegisterId")) {
                    record.count = jsonObj.optInt(elementName);
                } else if (elementName.equalsIgnoreCase("JobPositionId")) {
                    record.priority = jsonObj.optInt(elementName);
                } else if (elementName.equalsIgnoreCase("RegTime")) {
                    record.dateFrom = TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                } else if (elementName.equalsIgnoreCase("ModiTime")) {
                    record.dateTo = TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                } else if (elementName.equalsIgnoreCase("ServerTime")) {
                    record.dateCreated = TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                }
            }
        }

        return record.isValid() ? record : null;
    }

    /**
     * Zero ids and null dates are left out of the object, so a record with type 0 produces no
     * PersonId key.
     */
    public static JSONObject toJson(Visit record) throws JSONException {
        JSONObject json = new JSONObject();

        if (record.type != 0) {
            json.put("PersonId", record.type);
        }
        if (record.count != 0) {
            json.put("RegisterId", record.count);
        }

        if (record.priority != 0) {
            json.put("JobPositionId", record.priority);
        }
        if (record.dateFrom != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(record.dateFrom));
        }
        // ModiTime is sent from the server time when present, else from the modification time
        if (record.dateCreated != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(record.dateCreated));
        } else if (record.dateTo != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(record.dateTo));
        }

        return json;
    }

    /**
     * Keeps the list order; a JSONException from any record stops the whole conversion.
     */
    public static JSONArray toJsonArray(VisitList records) throws JSONException {
        JSONArray jsonArr = new JSONArray();

        for (Visit record : records) {
            JSONObject json = toJson(record);
            jsonArr.put(json);
        }

        return jsonArr;
    }
}
