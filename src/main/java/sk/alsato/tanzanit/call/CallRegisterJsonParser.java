/*
 * Converts call register entries between JSON objects and CallFile, and collects the parsed
 * entries during a sync response. fromJson matches field names without regard to case and returns
 * null for inactive entries; parseItem adds only non-null results to the registers list.
 */
package sk.alsato.tanzanit.call;

import static d.a.a.util.TextUtil.formatMsDateAlt;
import static d.a.a.util.TextUtil.parseMsDateAlt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.CallFile;
import sk.alsato.tanzanit.model2.CallFileList;

public class CallRegisterJsonParser extends SyncResponse {
    /**
     * Filled by parseItem; the constructor creates it empty.
     */
    public CallFileList registers;
    public static CallFile fromJson(JSONObject root) {
        CallFile entry = new CallFile();

        JSONArray fields = root.names();
        for (int i = 0; i < fields.length(); i++) {
            String field = fields.optString(i);
            // Fields whose value is JSON null are skipped, so the matching CallFile field keeps
            // its default.
            if (field == null || root.isNull(field)) continue;

            if (field.equalsIgnoreCase("CallId"))
                entry.callId = root.optInt(field);

            else if (field.equalsIgnoreCase("RegisterId"))
                entry.fileId = root.optInt(field);

            else if (field.equalsIgnoreCase("RegTime"))
                entry.createdDate = parseMsDateAlt(root.optString(field));

            else if (field.equalsIgnoreCase("ModiTime"))
                entry.modifiedDate = parseMsDateAlt(root.optString(field));

            else if (field.equalsIgnoreCase("ServerTime"))
                entry.deletedDate = parseMsDateAlt(root.optString(field));
        }

        // Inactive entries give null, so callers have to check for it.
        return entry.isActive() ? entry : null;
    }



    /**
     * CallId and RegisterId are always written, while dates are written only when set; ServerTime
     * is never written.
     */
    public static JSONObject toJson(CallFile source) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("CallId",       source.callId);
        json.put("RegisterId",   source.fileId);

        if (source.createdDate != null)
            json.put("RegTime", formatMsDateAlt(source.createdDate));

        // ModiTime holds deletedDate when that is set and otherwise modifiedDate.
        if (source.deletedDate != null)
            json.put("ModiTime", formatMsDateAlt(source.deletedDate));
        else if (source.modifiedDate != null)
            json.put("ModiTime", formatMsDateAlt(source.modifiedDate));

        return json;
    }



    public CallRegisterJsonParser() {
        super();
        registers = new CallFileList();
    }

    @Override
    public void parseItem(JSONObject root)
    {
        CallFile entry = fromJson(root);
        if (entry != null)
            registers.add(entry);
    }
}
