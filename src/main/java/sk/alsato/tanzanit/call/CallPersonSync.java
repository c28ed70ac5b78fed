/*
 * Converts call-person links between server JSON and DocumentEntry objects, mapping CallId to
 * productId, PersonId to siteId and ServerTime to validUntil. parseItem collects into list the
 * entries that parseCallPerson accepts. toJson builds the outgoing object, in which validUntil,
 * when set, is sent as ModiTime.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.DocumentEntry;
import sk.alsato.tanzanit.model2.DocumentList;

public class CallPersonSync extends SyncResponse {
    public DocumentList list = new DocumentList();

    @Override
    public void parseItem(JSONObject object) {
        DocumentEntry entry = parseCallPerson(object);
        if (entry != null) {
            list.add(entry);
        }
    }

    /**
     * Only the opt accessors are used, so no JSONException can arise. Keys match
     * case-insensitively, JSON nulls and unknown keys are skipped, and an entry whose
     * isPersistable() is false comes back as null.
     */
    public static DocumentEntry parseCallPerson(JSONObject obj) {
        DocumentEntry result = new DocumentEntry();
        String key;
        JSONArray names = obj.names();
        for (int j = 0; j < names.length(); j++) {
            key = names.optString(j);
            if ((key == null) || obj.isNull(key)) continue;

            if (key.equalsIgnoreCase("CallId")) {
                result.productId = obj.optInt(key);

            } else if (key.equalsIgnoreCase("PersonId")) {
                result.siteId = obj.optInt(key);

            } else if (key.equalsIgnoreCase("RegTime")) {
                result.createdAt = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("ModiTime")) {
                result.updatedAt = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("ServerTime")) {
                result.validUntil = TextUtil.parseMsDateAlt(obj.optString(key));
            }
        }
        return result.isPersistable() ? result : null;
    }

    /**
     * CallId and PersonId are always written, as 0 when unset, and ServerTime is never sent.
     */
    public static JSONObject toJson(DocumentEntry record) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("CallId", record.productId);
        result.put("PersonId", record.siteId);

        if (record.createdAt != null) result.put("RegTime", TextUtil.formatMsDateAlt(record.createdAt));

        // the server time takes precedence over the local modification time
        if (record.validUntil != null) result.put("ModiTime", TextUtil.formatMsDateAlt(record.validUntil));
        else if (record.updatedAt != null ) result.put("ModiTime", TextUtil.formatMsDateAlt(record.updatedAt));

        return result;
    }

}
