/*
 * Turns server JSON objects into ActivityReminder items, mapping LevelId to id, RegisterId to
 * kind, Code to message, and the RegTime and ServerTime strings to date and endDate. parseItem
 * takes one object per call and adds the result of the static parseCode to the public codes list
 * only when that result is not null. Keys match without regard to case, other keys are ignored,
 * and keys whose value is JSON null leave their field unchanged.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.ActivityReminder;
import sk.alsato.tanzanit.activity.ActivityReminderList;

public class TransferCodeJsonReader extends SyncResponse {
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Construction
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityReminderList codes;

    public TransferCodeJsonReader() {
        super();
        codes = new ActivityReminderList();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Implementation
    //
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void parseItem(JSONObject json) {
        ActivityReminder the_code = parseCode(json);
        // A null result means isValid() rejected the object, so nothing is added.
        if (the_code != null)
            codes.add(the_code);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Parser helper
    //
    ////////////////////////////////////////////////////////////////////////////
    public static ActivityReminder parseCode(JSONObject json) {
        ActivityReminder item = new ActivityReminder();
        JSONArray names = json.names();
        for (int i = 0, k = names.length(); i < k; i++) {
            String name = names.optString(i);
            // Skipping JSON null values keeps the field at its default instead of setting it from
            // a null value.
            if (name == null || json.isNull(name))
                continue;

            if (name.equalsIgnoreCase("LevelId"))
                item.id = json.optInt(name);
            else if (name.equalsIgnoreCase("RegisterId"))
                item.kind = json.optInt(name);
            else if (name.equalsIgnoreCase("Code"))
                item.message = json.optString(name);
            else if (name.equalsIgnoreCase("RegTime"))
                item.date = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ServerTime"))
                item.endDate = TextUtil.parseMsDateAlt(json.optString(name));
        }
        if (!item.isValid())
            item = null;
        return item;
    }
}
