/*
 * Converts InvoiceItem rows to and from the JSON objects used in sync. parseItem turns each object
 * it receives into an item through fromJson and collects it in items. Incoming keys are matched
 * without regard to case, and invalid items become null, which the list and parse methods drop.
 * Outgoing objects carry the keys, the quantity and a single ModiTime.
 */
package sk.alsato.tanzanit.call;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.InvoiceItem;
import sk.alsato.tanzanit.model2.InvoiceItemList;
import d.a.a.util.TextUtil;

public class CallStockProductJson extends SyncResponse {
    /**
     * Collects the parsed items; it starts empty and is only appended to by parseItem.
     */
    public InvoiceItemList items;

    public CallStockProductJson() {
        this.items = new InvoiceItemList();
    }

    public static InvoiceItem fromJson(JSONObject json) {
        InvoiceItem item = new InvoiceItem();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            // Keys with a JSON null value are skipped, so those fields keep their defaults;
            // unknown keys fall through every branch and are ignored.
            if (!(key == null || json.isNull(key))) {
                if (key.equalsIgnoreCase("CallId")) {
                    item.callId = json.optInt(key);
                } else if (key.equalsIgnoreCase("ProductId")) {
                    item.lineId = json.optInt(key);
                } else if (key.equalsIgnoreCase("Quantity")) {
                    item.amount = json.optDouble(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    // Dates use the parseMsDateAlt format here, not the text pattern the database
                    // stores.
                    item.createdAt = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    item.updatedAt = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    item.dueDate = TextUtil.parseMsDateAlt(json.optString(key));
                }
            }
        }
        // Items that fail isPersistable come back as null.
        return item.isPersistable() ? item : null;
    }

    public static JSONObject toJson(InvoiceItem obj) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("CallId", obj.callId);
        json.put("ProductId", obj.lineId);
        // RegTime and ServerTime are not written; the only date sent is ModiTime.
        json.put("Quantity", obj.amount);
        // ModiTime is sent from the server time, falling back to the local modification time.
        if (obj.dueDate != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(obj.dueDate));
        } else if (obj.updatedAt != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(obj.updatedAt));
        }
        return json;
    }

    public static InvoiceItemList listFromJson(JSONArray jsonArray) throws JSONException {
        InvoiceItemList result = new InvoiceItemList();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object, which aborts the
            // whole list.
            InvoiceItem item = fromJson(jsonArray.getJSONObject(i));
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public static JSONArray listToJson(InvoiceItemList list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            jsonArray.put(toJson((InvoiceItem) it.next()));
        }
        return jsonArray;
    }

    @Override
    public void parseItem(JSONObject rv) {
        InvoiceItem item = fromJson(rv);
        // Null results from fromJson are dropped, so items holds only valid entries.
        if (item != null) {
            this.items.add(item);
        }
    }
}
