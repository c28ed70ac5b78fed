/*
 * Turns JSON objects from a sync response into ActivityTask entities, using the same field mapping
 * that the transfer-code DAO binds. parseItem hands each object to parseCode and keeps only the
 * valid results in items.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.activity.ActivityTask;
import sk.alsato.tanzanit.activity.ActivityTaskList;

public class CampaignTransferCodeJsonParser extends SyncResponse {

    /**
     * Collects the valid items from every parseItem call, in the order they arrive.
     */
    public ActivityTaskList items = new ActivityTaskList();

    public static ActivityTask parseCode(JSONObject json) {
        ActivityTask item = new ActivityTask();
        JSONArray names = json.names();
        // Keys are matched ignoring case, and null values and unknown keys are skipped. optInt
        // yields 0 for a value it cannot read as a number, so such an id stays 0.
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            if (key != null && (!json.isNull(key))) {
                if (key.equalsIgnoreCase("CampaignId")) {
                    item.id = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("RegisterId")) {
                    item.kind = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("Code")) {
                    item.name = json.optString(key);
                }
                else if (key.equalsIgnoreCase("RegTime")) {
                    item.startDate = TextUtil.parseMsDateAlt(json.optString(key));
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
        // Objects failing isValid return null, so parseItem adds nothing for them.
        return (item.isValid()) ? item : null;
    }

    @Override
    public void parseItem(JSONObject json) {
        ActivityTask item = parseCode(json);
        if (item != null)
            items.add(item);
    }

}
