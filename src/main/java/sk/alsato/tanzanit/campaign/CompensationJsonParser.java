/*
 * Builds ActivityEvent entities from sync JSON for compensations, mapping CampaignId,
 * CompensationId, RegTime, ServerTime and Position onto the same fields that CompensationDao
 * binds. parseItem passes each object through parseCompensation and keeps only the non-null
 * results in items.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.ActivityEvent;
import sk.alsato.tanzanit.activity.ActivityEventList;

public class CompensationJsonParser extends SyncResponse {

    public ActivityEventList items = new ActivityEventList();

    public static ActivityEvent parseCompensation(JSONObject json) {
        ActivityEvent item = new ActivityEvent();
        JSONArray names = json.names();
        // Every key of the object is visited once. Matching ignores case, so campaignid and
        // CampaignId both set id, and keys with null values are skipped, leaving the defaults.
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            if (key != null && (!json.isNull(key))) {
                if (key.equalsIgnoreCase("CampaignId")) {
                    item.id = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("CompensationId")) {
                    item.kind = json.optInt(key);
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
                else if (key.equalsIgnoreCase("Position")) {
                    // Position becomes number; optInt gives 0 when the value cannot be read as a
                    // number.
                    item.number = json.optInt(key);
                }
            }
        }
        // Invalid objects yield null and are not added by parseItem.
        return (item.isValid()) ? item : null;
    }

    @Override
    public void parseItem(JSONObject json) {
        ActivityEvent item = parseCompensation(json);
        if (item != null)
            items.add(item);
    }

}
