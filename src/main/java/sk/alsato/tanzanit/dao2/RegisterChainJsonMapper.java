/*
 * Converts register-chain links between JSON and Payment records. ChainId maps to kind and
 * RegisterId to count, while RegTime, ModiTime and ServerTime map to dueDate, paidDate and
 * refundDate. parseItem adds each active parsed object to chains, and toJson and toJsonArray turn
 * records back into JSON.
 */
package sk.alsato.tanzanit.dao2;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Payment;
import sk.alsato.tanzanit.records.PaymentList;

public class RegisterChainJsonMapper extends SyncResponse {
    /**
     * Filled by parseItem, in the order the items are passed to it.
     */
    public PaymentList chains = new PaymentList();

    public static Payment parseRegisterChain(JSONObject jsonObject) {
        Payment RegisterChain = new Payment();
        JSONArray names = jsonObject.names();
        // Names are compared ignoring case. Null values and unknown keys leave the Payment
        // defaults in place.
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name != null && !jsonObject.isNull(name)) {
                if (name.equalsIgnoreCase("ChainId")) {
                    RegisterChain.kind = jsonObject.optInt(name);
                } else if (name.equalsIgnoreCase("RegisterId")) {
                    RegisterChain.count = jsonObject.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    // Dates use TextUtil.parseMsDateAlt, matching the formatMsDateAlt calls in
                    // toJson.
                    RegisterChain.dueDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    RegisterChain.paidDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    RegisterChain.refundDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
                }
            }
        }
        // Returns null when isActive rejects the record, so parseItem skips it.
        return !RegisterChain.isActive() ? null : RegisterChain;
    }

    /**
     * Zero ids and a null dueDate are omitted, and ServerTime is never sent as its own key.
     */
    public static JSONObject toJson(Payment RegisterChain) throws JSONException {
        JSONObject json = new JSONObject();
        int chainId = RegisterChain.kind;
        if (chainId != 0) {
            json.put("ChainId", chainId);
        }

        int registerId = RegisterChain.count;
        if (registerId != 0) {
            json.put("RegisterId", registerId);
        }

        Date date = RegisterChain.dueDate;
        if (date != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(date));
        }

        // The server time is sent as the modification time, falling back to the local one.
        Date serverTime = RegisterChain.refundDate;
        // Example: when refundDate is set, ModiTime comes from refundDate even if paidDate is also
        // set; when both are null, ModiTime is omitted.
        if (serverTime != null) {
            json.put("ModiTime", TextUtil.formatMsDateAlt(serverTime));
        } else {
            Date modiTime = RegisterChain.paidDate;
            if (modiTime != null) {
                json.put("ModiTime", TextUtil.formatMsDateAlt(modiTime));
            }
        }
        return json;
    }

    /**
     * Elements keep the list order. A JSONException from any element ends the call without
     * returning an array.
     */
    public static JSONArray toJsonArray(PaymentList paymentList) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator<Payment> it = paymentList.iterator();
        while (it.hasNext()) {
            array.put(toJson(it.next()));
        }
        return array;
    }

    @Override
    public void parseItem(JSONObject jsonObject) {
        // Only records that pass isActive reach chains.
        Payment RegisterChain = parseRegisterChain(jsonObject);
        if (RegisterChain != null) {
            chains.add(RegisterChain);
        }

    }
}
