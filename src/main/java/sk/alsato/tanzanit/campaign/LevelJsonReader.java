/*
 * Turns server JSON objects into ActivityRoute items, using the same field mapping as LevelDao,
 * and collects them in the public levels list. parseItem is the SyncResponse override that takes
 * one object per call. The work is done by parseLevel, which is static so it can be used without a
 * reader instance. Dates are read with TextUtil.parseMsDateAlt, not with the fixed pattern used
 * for database columns.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.ActivityRoute;
import sk.alsato.tanzanit.activity.ActivityRouteList;

public class LevelJsonReader extends SyncResponse {
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Construction
    //
    ////////////////////////////////////////////////////////////////////////////
    public ActivityRouteList levels;

    public LevelJsonReader() {
        super();
        levels = new ActivityRouteList();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Implementation
    //
    ////////////////////////////////////////////////////////////////////////////
    @Override
    public void parseItem(JSONObject json) {
        // An invalid object comes back as null and is left out, so levels holds only items that
        // passed isValid().
        ActivityRoute level = parseLevel(json);
        if (level != null)
            levels.add(level);
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Parser helper
    //
    ////////////////////////////////////////////////////////////////////////////
    public static ActivityRoute parseLevel(JSONObject json) {
        ActivityRoute item = new ActivityRoute();
        JSONArray names = json.names();
        // Looping over json.names() lets keys match without regard to case, so "levelid" and
        // "LevelId" both set id. Keys not listed below are ignored.
        for (int i = 0, k = names.length(); i < k; i++) {
            String name = names.optString(i);
            // Keys whose value is JSON null are skipped, so the field keeps its ActivityRoute
            // default.
            if (name == null || json.isNull(name))
                continue;

            if (name.equalsIgnoreCase("LevelId"))
                item.id = json.optInt(name);
            else if (name.equalsIgnoreCase("CampaignId"))
                item.kind = json.optInt(name);
            else if (name.equalsIgnoreCase("ValueLevel"))
                item.distance = json.optDouble(name);
            else if (name.equalsIgnoreCase("ValueBonus"))
                item.cost = json.optDouble(name);
            else if (name.equalsIgnoreCase("RegTime"))
                item.startDate = TextUtil.parseMsDateAlt(json.optString(name));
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
