/*
 * Converts call-tara records between server JSON and AddressEntry objects, mapping CallId to
 * addressId, TaraId to orderId, BrandId to kind, LocationId to priority, Note to street and
 * ServerTime to deletedAt. parseItem and parseList keep only the entries that parseRecord accepts.
 * toJson and toJsonArray write them back in list order.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.AddressEntry;
import sk.alsato.tanzanit.model2.AddressList;

public class CallTaraSync extends SyncResponse {
    public AddressList records = new AddressList();

    @Override
    public void parseItem(JSONObject object) {
        AddressEntry config = parseRecord(object);
        if (config != null) records.add(config);
    }

    /**
     * Keys match case-insensitively and JSON nulls are skipped, so an absent Note leaves street
     * unset. Only the opt accessors are used, so a value of the wrong type gets the opt default,
     * such as 0 from optInt, instead of throwing. An entry whose isPersistable() is false comes
     * back as null.
     */
    public static AddressEntry parseRecord(JSONObject obj) {
        AddressEntry entry = new AddressEntry();
        String key;
        JSONArray names = obj.names();
        for (int j = 0; j < names.length(); j++) {
            key = names.optString(j);
            if ((key == null) || obj.isNull(key)) continue;

            if (key.equalsIgnoreCase("CallId")) {
                entry.addressId = obj.optInt(key);

            } else if (key.equalsIgnoreCase("TaraId")) {
                entry.orderId = obj.optInt(key);

            } else if (key.equalsIgnoreCase("BrandId")) {
                entry.kind = obj.optInt(key);

            } else if (key.equalsIgnoreCase("LocationId")) {
                entry.priority = obj.optInt(key);

            } else if (key.equalsIgnoreCase("Note")) {
                entry.street = obj.optString(key);

            } else if (key.equalsIgnoreCase("RegTime")) {
                entry.createdAt = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("ModiTime")) {
                entry.updatedAt = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("ServerTime")) {
                entry.deletedAt = TextUtil.parseMsDateAlt(obj.optString(key));
            }
        }
        return entry.isPersistable() ? entry : null;
    }

    /**
     * The four ids are always written, even when 0, while Note is left out when street is empty.
     * deletedAt, when set, is sent under ModiTime, and ServerTime is never written.
     */
    public static JSONObject toJson(AddressEntry entry) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("CallId", entry.addressId);
        result.put("TaraId", entry.orderId);
        result.put("BrandId", entry.kind);
        result.put("LocationId", entry.priority);
        if (!TextUtil.isEmpty(entry.street)) result.put("Note", entry.street);

        if (entry.createdAt != null) result.put("RegTime", TextUtil.formatMsDateAlt(entry.createdAt));

        // the server time takes precedence over the local modification time
        if (entry.deletedAt != null) result.put("ModiTime", TextUtil.formatMsDateAlt(entry.deletedAt));
        else if (entry.updatedAt != null) result.put("ModiTime", TextUtil.formatMsDateAlt(entry.updatedAt));

        return result;
    }

    /**
     * Only getJSONObject can throw here, and a single non-object element aborts the whole list.
     */
    public static AddressList parseList(JSONArray items) throws JSONException {
        AddressList result = new AddressList();

        for (int i = 0; i < items.length(); i++) {
            AddressEntry config = parseRecord(items.getJSONObject(i));
            if (config != null) result.add(config);
        }
        return result;
    }

    public static JSONArray toJsonArray(AddressList records) throws JSONException {
        JSONArray result = new JSONArray();
        for (AddressEntry channel : records) result.put(toJson(channel));
        return result;
    }
}
