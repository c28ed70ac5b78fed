/*
 * Converts register records between the sync server's JSON form and Comment objects. parseRegister
 * maps RegisterId, Name and the three timestamps onto Comment fields, toJson writes them back, and
 * parseItem collects each valid parse in registers.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Comment;
import sk.alsato.tanzanit.records.CommentList;

public class RegisterJsonMapper extends SyncResponse {
    public CommentList registers = new CommentList();

    public static Comment parseRegister(JSONObject json) {
        Comment item = new Comment();
        JSONArray names = json.names();
        for (int index = 0; index < names.length(); index++) {
            String key = names.optString(index);
            // Keys match without regard to case, and JSON nulls and unknown keys are skipped, so a
            // missing key leaves that field at its Comment default.
            if (key != null && !json.isNull(key)) {
                if (key.equalsIgnoreCase("RegisterId")) {
                    item.id = json.optInt(key);
                } else if (key.equalsIgnoreCase("Name")) {
                    item.body = json.optString(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    item.postedDate = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    item.editedDate = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    item.deletedDate = TextUtil.parseMsDateAlt(json.optString(key));
                }
            }
        }
        // Null is returned for a Comment that fails isValid, so parseItem adds nothing for it.
        return !item.isValid() ? null : item;
    }

    /**
     * An id of 0, an empty name and null dates are left out, so they read back as absent.
     * ServerTime is not sent under its own key.
     */
    public static JSONObject toJson(Comment item) throws JSONException {
        JSONObject json = new JSONObject();
        if (item.id != 0)
            json.put("RegisterId", item.id);
        if (!TextUtil.isEmpty(item.body))
            json.put("Name", item.body);
        if (item.postedDate != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(item.postedDate));
        // The server time, when known, is sent as ModiTime in place of the local one
        if (item.deletedDate != null || item.editedDate != null)
            json.put("ModiTime", item.deletedDate != null ? TextUtil.formatMsDateAlt(item.deletedDate) : TextUtil.formatMsDateAlt(item.editedDate));
        return json;
    }

    @Override
    public void parseItem(JSONObject json) {
        Comment item = parseRegister(json);
        if (item != null) {
            registers.add(item);
        }
    }
}
