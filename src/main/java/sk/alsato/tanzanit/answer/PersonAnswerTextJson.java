/*
 * Converts PersonAnswerText objects to and from JSON objects and arrays for sync. Parsing matches
 * keys case-insensitively, ignores null values and unknown keys, and drops objects that fail
 * isValid(); parseItem collects the remaining objects into items. Serializing writes only the
 * fields that are set, plus a ModiTime key that is always present.
 */
package sk.alsato.tanzanit.answer;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerText;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerTextList;

public class PersonAnswerTextJson extends SyncResponse {
    public PersonAnswerTextList items;

    public PersonAnswerTextJson() {
        items = new PersonAnswerTextList();
    }

    /**
     * Walks the object's own key names instead of looking up fixed keys, so key case does not
     * matter: both personanswerid and PersonAnswerId fill personAnswerId. AnswerAnswerText is not
     * read here.
     */
    public static PersonAnswerText fromJson(JSONObject jsonObject) {
        PersonAnswerText obj = new PersonAnswerText();
        String ids = "";
        JSONArray array = jsonObject.names();
        for (int i = 0; i < array.length(); i++) {
            ids = array.optString(i);
            if (ids != null && !jsonObject.isNull(ids)) {
                if (ids.equalsIgnoreCase("PersonAnswerTextId")) {
                    obj.personAnswerTextId = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("PersonAnswerId")) {
                    obj.personAnswerId = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("AnswerTextId")) {
                    obj.answerTextId = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("AnswerText")) {
                    obj.answerText = jsonObject.optString(ids);
                } else if (ids.equalsIgnoreCase("RegTime")) {
                    obj.regTime = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                } else if (ids.equalsIgnoreCase("ModiTime")) {
                    obj.modiTime = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                } else if (ids.equalsIgnoreCase("ServerTime")) {
                    obj.serverTime = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                }
            }
        }
        if (obj.isValid()) {
            return obj;
        } else {
            return null;
        }
    }

    public static JSONObject toJson(PersonAnswerText data) throws JSONException {
        JSONObject jObj = new JSONObject();
        // Zero ids and an empty answer text are left out of the output rather than sent as 0 or an
        // empty string.
        if (data.personAnswerTextId != 0) {
            jObj.put("PersonAnswerTextId", data.personAnswerTextId);
        }
        if (data.personAnswerId != 0) {
            jObj.put("PersonAnswerId", data.personAnswerId);
        }
        if (data.answerTextId != 0) {
            jObj.put("AnswerTextId", data.answerTextId);
        }
        if (!TextUtil.isEmpty(data.answerText)) {
            jObj.put("AnswerText", data.answerText);
        }
        if (data.regTime != null) {
            jObj.put("RegTime", TextUtil.formatMsDateAlt(data.regTime));
        }
        // ModiTime carries serverTime when it is set and falls back to modiTime otherwise; for
        // example, an object with both times set sends its serverTime as ModiTime. ServerTime
        // itself is never written.
        Date modiTime = data.serverTime == null
                ?
                data.modiTime
                : data.serverTime;
        jObj.put("ModiTime", TextUtil.formatMsDateAlt(modiTime));
        return jObj;
    }

    /**
     * getJSONObject throws JSONException when an element is not an object, which ends the whole
     * conversion; elements that parse to null are skipped.
     */
    public static PersonAnswerTextList fromJsonArray(JSONArray array) throws JSONException {
        PersonAnswerTextList items = new PersonAnswerTextList();
        PersonAnswerText tmp;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jObj = array.getJSONObject(i);
            tmp = fromJson(jObj);
            if (tmp != null) {
                items.add(tmp);
            }
        }
        return items;
    }

    public static JSONArray toJsonArray(PersonAnswerTextList items) throws JSONException {
        JSONArray array = new JSONArray();
        // Each item is cast individually, so every element of the list must be a PersonAnswerText.
        for (Object i : items) {
            array.put(toJson((PersonAnswerText) i));
        }
        return array;
    }

    @Override
    public void parseItem(JSONObject obj) {
        PersonAnswerText i = fromJson(obj);
        if (i != null) {
            items.add(i);
        }
    }
}
