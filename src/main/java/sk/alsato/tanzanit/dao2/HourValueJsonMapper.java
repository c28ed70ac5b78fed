/*
 * Converts hour value records between the sync server's JSON form and Price objects.
 * parseHourValue reads keys case-insensitively into Price fields, toJson writes them back, and
 * parseItem keeps each valid parse in hourValues. JSON nulls and unknown keys are skipped, so an
 * absent key leaves the Price default.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Price;
import sk.alsato.tanzanit.records.PriceList;

public class HourValueJsonMapper extends SyncResponse {
    public PriceList hourValues = new PriceList();

    public static Price parseHourValue(JSONObject json) {
        Price item = new Price();
        JSONArray names = json.names();
        for (int index = 0; index < names.length(); index++) {
            String key = names.optString(index);
            // A JSON null is skipped and leaves the field at its default; any key not listed below
            // is ignored.
            if (key != null && !json.isNull(key)) {
                if (key.equalsIgnoreCase("HourId")) {
                    item.code = json.optInt(key);
                } else if (key.equalsIgnoreCase("DayId")) {
                    item.count = json.optInt(key);
                } else if (key.equalsIgnoreCase("ValueFrom")) {
                    // optDouble yields NaN, not 0, for a value it cannot read as a number.
                    item.price = json.optDouble(key);
                } else if (key.equalsIgnoreCase("ValueTo")) {
                    item.value = json.optDouble(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    item.dateFrom = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    item.dateTo = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("State")) {
                    item.quantity = json.optInt(key);
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    item.dateCreated = TextUtil.parseMsDateAlt(json.optString(key));
                }
            }
        }
        // A Price that fails isValid yields null, which parseItem then drops.
        return !item.isValid() ? null : item;
    }

    /**
     * Zero and null fields are left out, so a price or value of 0 is not sent and reads back as
     * absent. ServerTime is never written under its own key.
     */
    public static JSONObject toJson(Price item) throws JSONException {
        JSONObject json = new JSONObject();
        if (item.code != 0)
            json.put("HourId", item.code);
        if (item.count != 0)
            json.put("DayId", item.count);
        if (item.price != 0)
            json.put("ValueFrom", item.price);
        if (item.value != 0)
            json.put("ValueTo", item.value);
        if (item.dateFrom != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(item.dateFrom));
        if (item.quantity != 0)
            json.put("State", item.quantity);
        // The server time, when known, is sent as ModiTime in place of the local one
        if (item.dateCreated != null || item.dateTo != null)
            json.put("ModiTime", item.dateCreated != null ? TextUtil.formatMsDateAlt(item.dateCreated) : TextUtil.formatMsDateAlt(item.dateTo));
        return json;
    }

    @Override
    public void parseItem(JSONObject json) {
        // Only a parse that passes isValid reaches hourValues.
        Price item = parseHourValue(json);
        if (item != null) {
            hourValues.add(item);
        }
    }
}
