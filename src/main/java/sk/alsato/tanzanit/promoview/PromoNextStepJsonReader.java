/*
 * Turns JSON objects from a sync response into ScheduleRecord items for promo next steps.
 * parseNextStep maps one object, and parseItem adds each accepted record to the public items list,
 * which is never cleared in this class.
 */
package sk.alsato.tanzanit.promoview;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.ScheduleRecord;
import sk.alsato.tanzanit.model5.ScheduleRecordList;

public class PromoNextStepJsonReader extends SyncResponse {
    public ScheduleRecordList items = new ScheduleRecordList();

    /**
     * Key names are matched without regard to case, and keys with JSON null values are skipped.
     * PromoId goes to priority and NextStepId to slot, the same fields PromoNextStepDao binds as
     * its update keys. Returns null unless isEnabled() is true.
     */
    public static ScheduleRecord parseNextStep(JSONObject jsonItem) {
        ScheduleRecord item = new ScheduleRecord();
        JSONArray attributes = jsonItem.names();
        for (int i = 0; i < attributes.length(); i++) {
            String attribute = attributes.optString(i);
            if ((attribute == null) || jsonItem.isNull(attribute)) {
                continue;
            }
            if (attribute.equalsIgnoreCase("PromoId")) {
                item.priority = jsonItem.optInt(attribute);
            } else if (attribute.equalsIgnoreCase("NextStepId")) {
                item.slot = jsonItem.optInt(attribute);
            } else if (attribute.equalsIgnoreCase("RegTime")) {
                item.validFrom = TextUtil.parseMsDateAlt(jsonItem.optString(attribute));
            } else if (attribute.equalsIgnoreCase("ModiTime")) {
                // parsed but not kept
                TextUtil.parseMsDateAlt(jsonItem.optString(attribute));
            } else if (attribute.equalsIgnoreCase("ServerTime")) {
                item.validTo = TextUtil.parseMsDateAlt(jsonItem.optString(attribute));
            }
        }
        return item.isEnabled() ? item : null;
    }

    /**
     * Each call adds at most one record to items, and rejected objects are dropped without error.
     */
    @Override
    public void parseItem(JSONObject jsonRecord) {
        ScheduleRecord rs = parseNextStep(jsonRecord);
        if (rs != null)
            items.add(rs);
    }
}
