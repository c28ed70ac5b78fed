/*
 * Parses page-map objects from a sync JSON response into AreaRecord entries held in pageMaps.
 * parseItem passes each object to parsePageMapItem, which uses the same field mapping that
 * PageMapDao uses for its columns: PageMapId to serverId, PageId to status, Value to name and
 * NextPageId to level. A parsed record can therefore be handed to insertPageMap or updatePageMap
 * unchanged.
 */
package sk.alsato.tanzanit.promoview;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.AreaRecord;
import sk.alsato.tanzanit.model5.AreaRecordList;

public class PageMapJsonLoader extends SyncResponse {
    public AreaRecordList pageMaps = new AreaRecordList();

    public static AreaRecord parsePageMapItem(JSONObject jsonObject) {
        AreaRecord item = new AreaRecord();

        JSONArray keys = jsonObject.names();

        // Key matching ignores case, and JSON null values are skipped so the field keeps its
        // default. Value is kept here as raw text, and bounds are only derived when PageMapDao
        // reads the row back.
        for (int i = 0; i < keys.length(); ++i) {
            String key = keys.optString(i);

            if (key == null || jsonObject.isNull(key)) {
                continue;
            }

            if (key.equalsIgnoreCase("PageMapId")) {
                item.serverId = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("PageId")) {
                item.status = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("Value")) {
                item.name = jsonObject.optString(key);
            } else if (key.equalsIgnoreCase("NextPageId")) {
                item.level = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                item.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(jsonObject.optString(key));
            } else if (key.equalsIgnoreCase("ServerTime")) {
                item.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(key));
            }
        }

        // A record that isEnabled() rejects comes back as null, so parseItem does not add it.
        if (!item.isEnabled()) {
            return null;
        }

        return item;
    }

    @Override
    public void parseItem(JSONObject jsonObject) {
        AreaRecord item = parsePageMapItem(jsonObject);

        if (item != null) {
            pageMaps.add(item);
        }
    }
}
