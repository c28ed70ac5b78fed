/*
 * Converts OrderAddress objects to and from the JSON used in sync. parseItem hands each object to
 * fromJson and adds the result to registers unless it is null. fromJson matches keys without
 * regard to case, while toJson writes fixed key names.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.order.OrderAddress;
import sk.alsato.tanzanit.f.order.OrderAddressList;

public class RegisterJson extends SyncResponse {

    public OrderAddressList registers = new OrderAddressList();

    public static OrderAddress fromJson(JSONObject data) {
        OrderAddress register = new OrderAddress();
        JSONArray keys = data.names();
        // names() is null for an object without keys
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.optString(i);
            // Keys whose value is JSON null, and keys not listed below, leave the field at its
            // default.
            if (key != null && !data.isNull(key)) {
                if (key.equalsIgnoreCase("OrderId")) {
                    register.orderId = data.optInt(key);
                } else if (key.equalsIgnoreCase("RegisterId")) {
                    register.registerId = data.optInt(key);
                } else if (key.equalsIgnoreCase("AddressId")) {
                    register.addressId = data.optInt(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    // Dates are read with parseMsDateAlt, the counterpart of the formatMsDateAlt
                    // used in toJson.
                    register.regTime = TextUtil.parseMsDateAlt(data.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    register.modiTime = TextUtil.parseMsDateAlt(data.optString(key));
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    register.serverTime = TextUtil.parseMsDateAlt(data.optString(key));
                }
            }
        }
        // An object that fails isValid becomes null, and parseItem skips it.
        return register.isValid() ? register : null;
    }

    public static JSONObject toJson(OrderAddress register) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("OrderId", register.orderId);
        data.put("RegisterId", register.registerId);
        data.put("AddressId", register.addressId);
        data.put("RegTime", TextUtil.formatMsDateAlt(register.regTime));
        // ModiTime carries serverTime when one is set and falls back to modiTime otherwise, and no
        // ServerTime key is written.
        data.put("ModiTime", TextUtil.formatMsDateAlt(register.serverTime != null ? register.serverTime : register.modiTime));
        return data;
    }

    @Override
    public void parseItem(JSONObject data) {
        OrderAddress register = fromJson(data);
        if (register != null) {
            registers.add(register);
        }
    }

}
