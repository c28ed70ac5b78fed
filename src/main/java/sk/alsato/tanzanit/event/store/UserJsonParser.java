/*
 * Converts between JSON objects and Task records for user sync data. parseUser reads the known
 * keys into a Task and rejects those failing isActive, parseItem adds accepted ones to users, and
 * toJson writes a Task back out with dates formatted by formatMsDateAlt.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.Task;
import sk.alsato.tanzanit.model.calendar.TaskList;

/**
 * Collects users from a sync response. parseItem drops items that parseUser rejects.
 */
public class UserJsonParser extends SyncResponse {
    /**
     * Starts empty and grows by one for each item parseUser accepts.
     */
    public TaskList users = new TaskList();

    public static Task parseUser(JSONObject json) {
        Task item = new Task();

        JSONArray names = json.names();
        // names() gives null for an empty object, which is dropped like an invalid item
        if (names == null) {
            return null;
        }
        for (int n = 0; n < names.length(); n++) {
            String name = (names.optString(n));
            // Keys match case-insensitively, so userid and USERID both set taskId; JSON null
            // values and unknown keys are skipped, and when two keys differ only in case the later
            // one in names() wins.
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("UserId")) {
                    item.taskId = json.optInt(name);
                } else if (name.equalsIgnoreCase("LastCloseDate")) {
                    item.dueDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("RegTime")) {
                    item.createdDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    item.modifiedDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    item.title = json.optString(name);
                } else if (name.equalsIgnoreCase("StateUser")) {
                    item.priority = json.optInt(name);
                }
            }
        }

        // an item that fails validation yields null
        if (!item.isActive()) {
            item = null;
        }

        return item;
    }

    public static String toJson(Task item) throws JSONException {
        JSONObject json = new JSONObject();

        // UserId is always written; the two dates only when set.
        json.put("UserId", item.taskId);
        if (item.dueDate != null) {
            json.put("LastCloseDate", TextUtil.formatMsDateAlt(item.dueDate));
        }
        if (item.createdDate != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(item.createdDate));
        }
        // ServerTime carries title when it is non-empty and falls back to modifiedDate otherwise,
        // so with neither set the key is left out.
        if (!TextUtil.isEmpty(item.title)) {
            json.put("ServerTime", item.title);
        } else {
            if (item.modifiedDate != null) {
                json.put("ServerTime", TextUtil.formatMsDateAlt(item.modifiedDate));
            }
        }

        return json.toString();
    }

    @Override
    public void parseItem(JSONObject json) {
        Task item = parseUser(json);
        if (item != null) {
            users.add(item);
        }
    }
}
