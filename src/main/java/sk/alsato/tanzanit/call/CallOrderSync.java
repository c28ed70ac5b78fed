/*
 * Converts call-order records between server JSON and CallMedia objects. parseOrder reads one JSON
 * object key by key, and both parseItem and parseList go through it. Entries whose isActive() is
 * false are dropped, so neither the orders list nor a parseList result ever holds null. toJson and
 * toJsonArray write the ids and dates back, but not the nested Order object.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.campaign2.OrderJson;
import sk.alsato.tanzanit.model2.CallMedia;
import sk.alsato.tanzanit.model2.MultiorderList;

public class CallOrderSync extends SyncResponse {
    public MultiorderList orders = new MultiorderList();

    @Override
    public void parseItem(JSONObject object) throws JSONException {
        CallMedia config = parseOrder(object);
        if (config != null) orders.add(config);
    }

    /**
     * Keys match case-insensitively, and keys with a JSON null value or an unknown name are
     * skipped, so a missing field keeps the CallMedia default. Only the Order key can throw,
     * because getJSONObject fails when the value is not an object: for example
     * {"CallId":5,"Order":"x"} throws instead of returning an entry.
     */
    public static CallMedia parseOrder(JSONObject obj) throws JSONException {
        CallMedia entry = new CallMedia();
        String key;
        JSONArray names = obj.names();
        for (int j = 0; j < names.length(); j++) {
            key = names.optString(j);
            if ((key == null) || obj.isNull(key)) continue;

            if (key.equalsIgnoreCase("CallId")) {
                entry.callId = obj.optInt(key);

            } else if (key.equalsIgnoreCase("OrderId")) {
                entry.mediaId = obj.optInt(key);

            } else if (key.equalsIgnoreCase("RegTime")) {
                entry.createdDate = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("ModiTime")) {
                entry.modifiedDate = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("ServerTime")) {
                entry.deletedDate = TextUtil.parseMsDateAlt(obj.optString(key));

            } else if (key.equalsIgnoreCase("Order")) {
                entry.media = OrderJson.fromJson(obj.getJSONObject(key));
            }
        }
        return entry.isActive() ? entry : null;
    }

    /**
     * ServerTime is never written, so parsing this output again puts the chosen date into
     * modifiedDate rather than deletedDate.
     */
    public static JSONObject toJson(CallMedia order) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("CallId", order.callId);
        result.put("OrderId", order.mediaId);

        if (order.createdDate != null) result.put("RegTime", TextUtil.formatMsDateAlt(order.createdDate));

        // the server time takes precedence over the local modification time
        if (order.deletedDate != null) result.put("ModiTime", TextUtil.formatMsDateAlt(order.deletedDate));
        else if (order.modifiedDate != null) result.put("ModiTime", TextUtil.formatMsDateAlt(order.modifiedDate));

        return result;
    }

    /**
     * A single element that is not an object makes getJSONObject throw, and the whole list is
     * lost.
     */
    public static MultiorderList parseList(JSONArray items) throws JSONException {
        MultiorderList result = new MultiorderList();

        for (int i = 0; i < items.length(); i++) {
            CallMedia config = parseOrder(items.getJSONObject(i));
            if (config != null) result.add(config);
        }
        return result;
    }

    public static JSONArray toJsonArray(MultiorderList records) throws JSONException {
        JSONArray result = new JSONArray();
        for (CallMedia channel : records) result.put(toJson(channel));
        return result;
    }
}
