/*
 * Builds TagRecord promos from a sync JSON response and gathers them in promos. parseItem
 * delegates to parsePromoItem, which maps PromoId, Name, State and the RegTime and ServerTime
 * dates onto the same fields that PromoDao binds and reads. It returns null for records that
 * isEnabled() rejects, so parseItem leaves them out.
 */
package sk.alsato.tanzanit.promoview;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.TagRecord;
import sk.alsato.tanzanit.model5.TagRecordList;

public class PromoJsonLoader extends SyncResponse {
    public TagRecordList promos = new TagRecordList();

    public static TagRecord parsePromoItem(JSONObject jsonObject) {
        TagRecord item = new TagRecord();

        JSONArray keys = jsonObject.names();

        // Matching ignores key case and skips JSON null values. NameASCII is not set here;
        // PromoDao derives it from name when binding the record.
        for (int i = 0; i < keys.length(); ++i) {
            String key = keys.optString(i);

            if (key == null || jsonObject.isNull(key)) {
                continue;
            }

            if (key.equalsIgnoreCase("PromoId")) {
                item.serverId = jsonObject.optInt(key);
            } else if (key.equalsIgnoreCase("Name")) {
                item.name = jsonObject.optString(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                item.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(jsonObject.optString(key));
            } else if (key.equalsIgnoreCase("State")) {
                item.level = jsonObject.optInt(key);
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
        TagRecord item = parsePromoItem(jsonObject);

        if (item != null) {
            promos.add(item);
        }
    }
}
