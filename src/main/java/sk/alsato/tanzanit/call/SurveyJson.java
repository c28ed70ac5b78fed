/*
 * Converts call-survey links (SurveyEntry) between sync JSON and the model. parseItem collects
 * each parsed item in surveys. parseSurveys and toJsonArray handle whole arrays for CallJson,
 * while parseSurvey and toJson handle one object each. Entries that fail isPersistable() are
 * dropped while parsing.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.SurveyEntry;
import sk.alsato.tanzanit.model2.SurveyList;

public class SurveyJson extends SyncResponse {
    public SurveyList surveys = new SurveyList();

    @Override
    public void parseItem(JSONObject json) throws org.json.JSONException {
        final SurveyEntry entity = parseSurvey(json);
        if (entity != null) {
            surveys.add(entity);
        }
    }

    public static SurveyEntry parseSurvey(JSONObject json) throws org.json.JSONException {
        final SurveyEntry entity = new SurveyEntry();
        // org.json's names() is null for an object with no keys, so an empty array is used instead
        // and the loop does nothing.
        final JSONArray fields = json.names() != null ? json.names() : new JSONArray();

        for (int i = 0; i < fields.length(); i++) {
            final String name = fields.optString(i);
            // JSON nulls are skipped and keys match without regard to case, so keys that are
            // absent leave the entry's defaults in place.
            if (name == null || json.isNull(name)) {
                continue;
            }

            if (name.equalsIgnoreCase("CallId")) {
                entity.callId = json.optInt(name);
            } else if (name.equalsIgnoreCase("SurveyId")) {
                entity.surveyId = json.optInt(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                entity.createdAt = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                entity.updatedAt = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                entity.closedAt = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("Survey")) {
                // The nested Survey object goes to the SurveyJson of the survey package, not this
                // class; getJSONObject throws if the value is not an object.
                entity.owner = sk.alsato.tanzanit.survey.SurveyJson.fromJson(json.getJSONObject(name));
            }
        }

        return entity.isPersistable() ? entity : null;
    }

    public static JSONObject toJson(SurveyEntry item) throws org.json.JSONException {
        final JSONObject json = new JSONObject();

        // CallId and SurveyId are always written, RegTime only when createdAt is set.
        json.put("CallId", item.callId);
        json.put("SurveyId", item.surveyId);

        if (item.createdAt != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(item.createdAt));
        }
        // ModiTime prefers the server time and falls back to the local modification time
        if (item.closedAt != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(item.closedAt));
        } else if (item.updatedAt != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(item.updatedAt));
        } else {
            // When neither time is set, no ModiTime key is written.
            return json;
        }
        return json;
    }

    public static SurveyList parseSurveys(JSONArray json) throws org.json.JSONException {
        final SurveyList list = new SurveyList();
        // Items are parsed in array order; getJSONObject throws if an element is not an object,
        // and null results are skipped.
        for (int i = 0; i < json.length(); i++) {
            SurveyEntry item = parseSurvey(json.getJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(SurveyList list) throws org.json.JSONException {
        final JSONArray array = new JSONArray();
        for (SurveyEntry item : list) {
            // Every entry is written in list order, with no isPersistable check.
            array.put(toJson(item));
        }
        return array;
    }
}
