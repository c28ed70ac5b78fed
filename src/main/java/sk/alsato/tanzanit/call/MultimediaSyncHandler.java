/*
 * Converts call multimedia records between JSON objects and CallNote. parseMultimedia reads one
 * object, and parseMultimediaList and parseItem apply it to arrays and to single sync items.
 * toJson and toJsonArray write records back to JSON. parseItem collects its results in the public
 * items list.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.CallNote;
import sk.alsato.tanzanit.model2.CallNoteList;

public class MultimediaSyncHandler extends SyncResponse {

    public CallNoteList items = new CallNoteList();

    /**
     * Keys match without regard to case. Null values and unknown keys are skipped, so those fields
     * keep their defaults. MultimediaId is stored in personId, and the result is null when
     * isActive() is false.
     */
    public static CallNote parseMultimedia(JSONObject json) {
        CallNote note = new CallNote();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            String propName = names.optString(i);
            if (propName == null || json.isNull(propName)) {
                continue;
            }
            if (propName.equalsIgnoreCase("CallId")) {
                note.callId = json.optInt(propName);
            } else if (propName.equalsIgnoreCase("MultimediaId")) {
                note.personId = json.optInt(propName);
            } else if (propName.equalsIgnoreCase("RegTime")) {
                note.createdDate = TextUtil.parseMsDateAlt(json.optString(propName));
            } else if (propName.equalsIgnoreCase("ModiTime")) {
                note.modifiedDate = TextUtil.parseMsDateAlt(json.optString(propName));
            } else if (propName.equalsIgnoreCase("ServerTime")) {
                note.deletedDate = TextUtil.parseMsDateAlt(json.optString(propName));
            }
        }
        if (!note.isActive())
            note = null;
        return note;
    }

    /**
     * CallId and MultimediaId are always written, and RegTime only when createdDate is set.
     * ModiTime takes deletedDate when set, otherwise modifiedDate. ServerTime is never written.
     */
    public static JSONObject toJson(CallNote c) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("CallId", c.callId);
        json.put("MultimediaId", c.personId);
        if (c.createdDate != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(c.createdDate));
        }
        if (c.deletedDate != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(c.deletedDate));
        } else if (c.modifiedDate != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(c.modifiedDate));
        }
        return json;
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object. Notes that parse to
     * null are left out, so the list can be shorter than the array.
     */
    public static CallNoteList parseMultimediaList(JSONArray array) throws JSONException {
        CallNoteList items = new CallNoteList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CallNote c = parseMultimedia(json);
            if (c != null) {
                items.add(c);
            }
        }
        return items;
    }

    public static JSONArray toJsonArray(CallNoteList items) throws JSONException {
        JSONArray array = new JSONArray();
        for (CallNote c : items) {
            JSONObject json = toJson(c);
            array.put(json);
        }
        return array;
    }


    /**
     * Appends to the items field, so the list grows over successive calls.
     */
    @Override
    public void parseItem(JSONObject json) {
        CallNote note = parseMultimedia(json);
        if (note != null) {
            items.add(note);
        }
    }
}
