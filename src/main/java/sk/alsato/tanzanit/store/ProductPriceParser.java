/*
 * Turns sync-response JSON objects into price records (Payment) and collects them in items.
 * SyncResponse calls parseItem for each object, and parseItem delegates to fromJson. fromJson maps
 * known keys ignoring case, skips null values and unknown keys, and returns null for records
 * rejected by isValid, so items holds only accepted prices.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Payment;
import sk.alsato.tanzanit.f.records.PaymentList;

/**
 * Sync response parser
 */
public class ProductPriceParser extends SyncResponse {

    public PaymentList items = new PaymentList();

    /**
     * ProductPriceId and ProductId are read as ints and Price as a double. ValidFrom, ValidTo and
     * the time stamps all go through parseMsDateAlt. A missing or null key leaves the Payment
     * default in place.
     */
    public static Payment fromJson(JSONObject obj) {
        Payment item = new Payment();
        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {
            String colName = names.optString(i);
            if (colName != null && !obj.isNull(colName)) {
                if (colName.equalsIgnoreCase("ProductPriceId")) {
                    item.productPriceId = obj.optInt(colName);
                } else if (colName.equalsIgnoreCase("ProductId")) {
                    item.productId = obj.optInt(colName);
                } else if (colName.equalsIgnoreCase("Price")) {
                    item.price = obj.optDouble(colName);
                } else if (colName.equalsIgnoreCase("ValidFrom")) {
                    item.validFrom = TextUtil.parseMsDateAlt(obj.optString(colName));
                } else if (colName.equalsIgnoreCase("ValidTo")) {
                    item.validTo = TextUtil.parseMsDateAlt(obj.optString(colName));
                } else if (colName.equalsIgnoreCase("RegTime")) {
                    item.regTime = TextUtil.parseMsDateAlt(obj.optString(colName));
                } else if (colName.equalsIgnoreCase("ModiTime")) {
                    // ModiTime is parsed but not kept
                    TextUtil.parseMsDateAlt(obj.optString(colName));
                } else if (colName.equalsIgnoreCase("ServerTime")) {
                    item.serverTime = TextUtil.parseMsDateAlt(obj.optString(colName));
                }
            }
        }

        // An invalid record becomes null, so a caller of fromJson must check the result before
        // using it.
        if (!item.isValid()) {
            return null;
        }
        return item;
    }

    /**
     * Adds each non-null result of fromJson to items, which accumulates over the whole response.
     */
    @Override
    public void parseItem(JSONObject obj) {
        Payment item = fromJson(obj);
        if (item != null) {
            items.add(item);
        }
    }

}
