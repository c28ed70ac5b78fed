/*
 * Reads ActivitySlot entities from sync JSON for groups, mapping CampaignId to id, MasterId to
 * index, RegTime to date and ServerTime to endDate, the fields GroupDao binds. Each object given
 * to parseItem goes through parseGroup, and only valid results reach items.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.ActivitySlot;
import sk.alsato.tanzanit.activity.ActivitySlotList;

public class GroupJsonParser extends SyncResponse {

    public ActivitySlotList items = new ActivitySlotList();

    public static ActivitySlot parseGroup(JSONObject json) {
        ActivitySlot item = new ActivitySlot();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            // Keys are compared ignoring case; null values and unrelated keys leave the field at
            // its default.
            if (key != null && (!json.isNull(key))) {
                if (key.equalsIgnoreCase("CampaignId")) {
                    item.id = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("MasterId")) {
                    item.index = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("RegTime")) {
                    item.date = TextUtil.parseMsDateAlt(json.optString(key));
                }
                else if (key.equalsIgnoreCase("ModiTime")) {
                    // parsed but not kept on the entity
                    TextUtil.parseMsDateAlt(json.optString(key));
                }
                else if (key.equalsIgnoreCase("ServerTime")) {
                    item.endDate = TextUtil.parseMsDateAlt(json.optString(key));
                }
            }
        }
        // Returns null when isValid fails, so parseItem skips the object.
        return (item.isValid()) ? item : null;
    }

    @Override
    public void parseItem(JSONObject json) {
        ActivitySlot item = parseGroup(json);
        if (item != null)
            items.add(item);
    }

}
