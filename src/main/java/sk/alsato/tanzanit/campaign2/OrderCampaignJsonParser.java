/*
 * Converts order-campaign records between sync JSON and OrderItem. parseOrder and parseOrders read
 * objects, match keys without regard to case, and drop items that fail isValid. toJson and
 * toJsonArray write items back. As a SyncResponse, the class also collects each valid parsed order
 * into the orders list through parseItem.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.order.OrderItem;
import sk.alsato.tanzanit.f.order.OrderItemList;

public class OrderCampaignJsonParser extends SyncResponse {
    /**
     * Filled by parseItem and empty until then.
     */
    public OrderItemList orders = new OrderItemList();

    public static OrderItem parseOrder(JSONObject json) {
        OrderItem result = new OrderItem();

        JSONArray names = json.names();
        for (int n = 0; n < names.length(); n++) {
            String name = names.optString(n);

            // JSON nulls are skipped and unknown keys fall through every branch, so absent or null
            // values keep the OrderItem defaults.
            if(name != null && !json.isNull(name)) {
                if(name.equalsIgnoreCase("OrderId")) {
                    result.orderId = json.optInt(name);
                } else if(name.equalsIgnoreCase("CampaignId")) {
                    result.campaignId = json.optInt(name);
                } else if(name.equalsIgnoreCase("Amount")) {
                    result.amount = json.optDouble(name);
                } else if(name.equalsIgnoreCase("AmountCreditNote")) {
                    result.amountCreditNote = json.optDouble(name);
                } else if(name.equalsIgnoreCase("Discount")) {
                    result.discount = json.optDouble(name);
                } else if(name.equalsIgnoreCase("DiscountUser")) {
                    result.discountUser = json.optDouble(name);
                } else if(name.equalsIgnoreCase("RegTime")) {
                    // Dates go through parseMsDateAlt, the counterpart of the formatMsDateAlt that
                    // toJson writes with.
                    result.regTime = TextUtil.parseMsDateAlt(json.optString(name));
                } else if(name.equalsIgnoreCase("ModiTime")) {
                    result.modiTime = TextUtil.parseMsDateAlt(json.optString(name));
                } else if(name.equalsIgnoreCase("ServerTime")) {
                    result.serverTime = TextUtil.parseMsDateAlt(json.optString(name));
                }
            }
        }

        // Returns null rather than a partial item, so callers must check the result.
        if(!result.isValid()) {
            return null;
        }

        return result;
    }

    /**
     * ServerTime is never written. RegTime is left out when regTime is null, while ModiTime is
     * always present.
     */
    public static JSONObject toJson(OrderItem data) throws JSONException {
        JSONObject result = new JSONObject();

        result.put("OrderId", data.orderId);
        result.put("CampaignId", data.campaignId);
        result.put("Amount", data.amount);
        result.put("AmountCreditNote", data.amountCreditNote);
        result.put("Discount", data.discount);
        result.put("DiscountUser", data.discountUser);

        if(data.regTime != null) {
            result.put("RegTime", TextUtil.formatMsDateAlt(data.regTime));
        }

        // ModiTime carries the server time when one is set
        if(data.serverTime != null) {
            result.put("ModiTime", TextUtil.formatMsDateAlt(data.serverTime));
        } else {
            result.put("ModiTime", TextUtil.formatMsDateAlt(data.modiTime));
        }

        return result;
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object. Invalid items are
     * dropped, so the list can be shorter than the array.
     */
    public static OrderItemList parseOrders(JSONArray array) throws JSONException {
        OrderItemList items = new OrderItemList();
        for(int n = 0; n < array.length(); n++) {
            OrderItem item = parseOrder(array.getJSONObject(n));
            if(item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Writes every item in list order, without checking isValid.
     */
    public static JSONArray toJsonArray(OrderItemList items) throws JSONException {
        JSONArray array = new JSONArray();
        for (OrderItem data : items) {
            array.put(toJson(data));
        }
        return array;
    }

    @Override
    public void parseItem(JSONObject json) {
        OrderItem order = parseOrder(json);
        if(order != null) {
            orders.add(order);
        }
    }
}
