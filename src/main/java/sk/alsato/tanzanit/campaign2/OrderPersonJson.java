/*
 * Converts order-person entries (OrderPayment) between JSON and objects. It handles them both as
 * single sync items through parseItem and as the OrderPersons array that OrderJson nests in an
 * order. fromJson and fromJsonArray drop entries that fail isValid, while toJson leaves out zero
 * ids and null dates.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.order.OrderPayment;
import sk.alsato.tanzanit.f.order.OrderPaymentList;

public class OrderPersonJson extends SyncResponse {

    public OrderPaymentList items = new OrderPaymentList();

    @Override
    public void parseItem(JSONObject dataTable) {
        OrderPayment f = fromJson(dataTable);
        if (f != null) {
            items.add(f);
        }
    }

    /**
     * Keys match case-insensitively and JSON nulls are skipped. The null check on names lets an
     * object with no keys through with every field at its default, and isValid then decides
     * whether null is returned.
     */
    public static OrderPayment fromJson(JSONObject json) {
        OrderPayment f = new OrderPayment();
        JSONArray jsonNames = json.names();
        for (int n = 0; jsonNames != null && n < jsonNames.length(); n++) {
            String name = jsonNames.optString(n);
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("OrderId")) {
                    f.orderId = json.optInt(name);
                } else if (name.equalsIgnoreCase("TypeId")) {
                    f.typeId = json.optInt(name);
                } else if (name.equalsIgnoreCase("PersonId")) {
                    f.personId = json.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    f.regTime = TextUtil.parseMsDate(json.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    f.modiTime = TextUtil.parseMsDate(json.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    f.serverTime = TextUtil.parseMsDate(json.optString(name));
                }
            }
        }
        if (!f.isValid()) {
            return null;
        }
        return f;
    }

    /**
     * Writes only non-zero ids and non-null dates, so negative ids are kept. For example, orderId
     * 7, typeId 0, personId 3 and no dates give {"OrderId":7,"PersonId":3}, which fromJson reads
     * back with typeId 0.
     */
    public static JSONObject toJson(OrderPayment f) throws JSONException {
        JSONObject json = new JSONObject();
        if (f.orderId != 0) {
            json.put("OrderId", f.orderId);
        }
        if (f.typeId != 0) {
            json.put("TypeId", f.typeId);
        }
        if (f.personId != 0) {
            json.put("PersonId", f.personId);
        }
        if (f.regTime != null) {
            json.put("RegTime", TextUtil.formatMsDate(f.regTime));
        }
        if (f.modiTime != null) {
            json.put("ModiTime", TextUtil.formatMsDate(f.modiTime));
        }
        if (f.serverTime != null) {
            json.put("ServerTime", TextUtil.formatMsDate(f.serverTime));
        }
        return json;
    }

    /**
     * getJSONObject throws JSONException if an element is not an object. Invalid entries are
     * skipped, so the result can be shorter than the array.
     */
    public static OrderPaymentList fromJsonArray(JSONArray array) throws JSONException {
        OrderPaymentList result = new OrderPaymentList();
        for (int i = 0; i < array.length(); i++) {
            OrderPayment model = fromJson(array.getJSONObject(i));
            if (model != null) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * Keeps the list's order, and toJson leaves out the empty fields of each entry.
     */
    public static JSONArray toJsonArray(OrderPaymentList list) throws JSONException {
        JSONArray result = new JSONArray();
        for (OrderPayment model : list) {
            result.put(toJson(model));
        }
        return result;
    }
}
