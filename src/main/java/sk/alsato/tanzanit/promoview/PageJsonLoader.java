/*
 * Turns page objects from a sync JSON response into DeviceRecord entries and collects them in
 * pages. parseItem hands each object to parsePageItem, which copies the known keys into record
 * fields and returns null when isEnabled() rejects the record, so pages holds only the records
 * that pass.
 */
package sk.alsato.tanzanit.promoview;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.DeviceRecord;
import sk.alsato.tanzanit.model5.DeviceRecordList;

public class PageJsonLoader extends SyncResponse {
    /**
     * Holds the accepted records in the order parseItem receives them.
     */
    public DeviceRecordList pages = new DeviceRecordList();

    public static DeviceRecord parsePageItem(JSONObject jsonObject) {
        DeviceRecord item = new DeviceRecord();

        JSONArray keys = jsonObject.names();

        // Keys are matched without regard to case, so "pageid" and "PageId" both set serverId.
        // Unknown keys are ignored, and a key whose JSON value is null is skipped, which leaves
        // that field at its DeviceRecord default.
        for (int i = 0; i < keys.length(); ++i) {
            String key = keys.optString(i);

            if (key == null || jsonObject.isNull(key)) {
                continue;
            }

            if (key.equalsIgnoreCase("PageId")) {
                item.serverId = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("PromoId")) {
                item.status = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("Master")) {
                item.level = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("Position")) {
                item.kind = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                // RegTime becomes startDate and ServerTime becomes endDate, both read through
                // TextUtil.parseMsDateAlt.
                item.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(jsonObject.optString(key));
            } else if (key.equalsIgnoreCase("ServerTime")) {
                item.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(key));
            }
        }

        if (!item.isEnabled()) {
            return null;
        }

        return item;
    }

    @Override
    public void parseItem(JSONObject jsonObject) {
        DeviceRecord item = parsePageItem(jsonObject);

        if (item != null) {
            pages.add(item);
        }
    }
}
