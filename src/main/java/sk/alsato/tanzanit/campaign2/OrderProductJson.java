/*
 * Converts OrderBalance objects to and from the JSON used during sync, with keys named like the
 * ord_Product columns. fromJson and listFromJson read, toJson and listToJson write, and parseItem,
 * the SyncResponse override, appends each valid parsed object to items. Objects that fail isValid
 * are dropped on the way in.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.order.OrderBalance;
import sk.alsato.tanzanit.f.order.OrderBalanceList;

public class OrderProductJson extends SyncResponse {
    /**
     * Collects the items that parseItem accepts; each response object starts with an empty list.
     */
    public OrderBalanceList items = new OrderBalanceList();

    /**
     * Walks every property name and matches it case-insensitively, so both "orderid" and "OrderId"
     * fill orderId. JSON null values and unknown names are skipped, and the field keeps its
     * default. Dates are parsed with TextUtil.parseMsDateAlt. Returns null when the built item
     * fails isValid.
     */
    public static OrderBalance fromJson(JSONObject json) {
        OrderBalance item = new OrderBalance();
        JSONArray properties = json.names();
        for (int i = 0; i < properties.length(); i++) {
            String property = properties.optString(i);
            if (property == null || json.isNull(property)) continue;
            if (property.equalsIgnoreCase("OrderId")) item.orderId = json.optInt(property);
            else if (property.equalsIgnoreCase("ProductId")) item.productId = json.optInt(property);
            else if (property.equalsIgnoreCase("QuantityUnit")) item.quantity = json.optDouble(property);
            else if (property.equalsIgnoreCase("QuantityBonus")) item.bonusQuantity = json.optDouble(property);
            else if (property.equalsIgnoreCase("Discount")) item.discount = json.optDouble(property);
            else if (property.equalsIgnoreCase("Price")) item.price = json.optDouble(property);
            else if (property.equalsIgnoreCase("CampaignId")) item.campaignId = json.optInt(property);
            else if (property.equalsIgnoreCase("Amount")) item.amount = json.optDouble(property);
            else if (property.equalsIgnoreCase("AmountCreditNote")) item.amountCreditNote = json.optDouble(property);
            else if (property.equalsIgnoreCase("DiscountUnit")) item.discountUnit = json.optDouble(property);
            else if (property.equalsIgnoreCase("DiscountUnitUser")) item.discountUnitUser = json.optDouble(property);
            else if (property.equalsIgnoreCase("DiscountBonus")) item.discountBonus = json.optDouble(property);
            else if (property.equalsIgnoreCase("DiscountBonusUser")) item.discountBonusUser = json.optDouble(property);
            else if (property.equalsIgnoreCase("RegTime")) item.regTime = TextUtil.parseMsDateAlt(json.optString(property));
            else if (property.equalsIgnoreCase("ModiTime")) item.modiTime = TextUtil.parseMsDateAlt(json.optString(property));
            else if (property.equalsIgnoreCase("ServerTime")) item.serverTime = TextUtil.parseMsDateAlt(json.optString(property));
            else if (property.equalsIgnoreCase("Block")) item.block = json.optInt(property);
            else if (property.equalsIgnoreCase("CampaignProductTypeId")) item.campaignProductTypeId = json.optInt(property);
        }
        if (!item.isValid()) return null;
        return item;
    }

    /**
     * Leaves out CampaignId when it is 0 or negative, and RegTime when regTime is null. ModiTime
     * is written from serverTime and only when serverTime is set, and no ServerTime key is
     * produced, so fromJson would read that value back into modiTime.
     */
    public static JSONObject toJson(OrderBalance item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("OrderId", item.orderId);
        json.put("ProductId", item.productId);
        json.put("QuantityUnit", item.quantity);
        json.put("QuantityBonus", item.bonusQuantity);
        json.put("Discount", item.discount);
        json.put("Price", item.price);
        if (item.campaignId > 0) json.put("CampaignId", item.campaignId);
        json.put("Amount", item.amount);
        json.put("AmountCreditNote", item.amountCreditNote);
        json.put("DiscountUnit", item.discountUnit);
        json.put("DiscountUnitUser", item.discountUnitUser);
        json.put("DiscountBonus", item.discountBonus);
        json.put("DiscountBonusUser", item.discountBonusUser);
        if (item.regTime != null) json.put("RegTime", TextUtil.formatMsDateAlt(item.regTime));
        if (item.serverTime != null) json.put("ModiTime", TextUtil.formatMsDateAlt(item.serverTime != null ? item.serverTime : item.modiTime));
        json.put("Block", item.block);
        json.put("CampaignProductTypeId", item.campaignProductTypeId);
        return json;
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object, and elements that
     * fromJson rejects are skipped, so the result can be shorter than src.
     */
    public static OrderBalanceList listFromJson(JSONArray src) throws JSONException {
        OrderBalanceList items = new OrderBalanceList();
        for (int i = 0; i < src.length(); i++) {
            OrderBalance item = fromJson(src.getJSONObject(i));
            if (item != null) items.add(item);
        }
        return items;
    }

    /**
     * Keeps the list order; a JSONException from toJson stops the whole conversion.
     */
    public static JSONArray listToJson(OrderBalanceList src) throws JSONException {
        JSONArray result = new JSONArray();
        for (OrderBalance item : src) {
            result.put(toJson(item));
        }
        return result;
    }

    @Override
    public void parseItem(JSONObject json) {
        // A null result from an invalid object is not added.
        OrderBalance item = OrderProductJson.fromJson(json);
        if (item != null) items.add(item);
    }
}
