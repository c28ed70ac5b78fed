/*
 * Turns sync-response JSON objects into Referral records and collects them in items. SyncResponse
 * calls parseItem for each object, and parseItem passes it to fromJson. fromJson matches keys
 * ignoring case, skips null values and unknown keys, and returns null for a record that fails
 * isValid, so only valid records reach the list.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Referral;
import sk.alsato.tanzanit.f.records.ReferralList;

/**
 * Sync response parser
 */
public class BrandProductParser extends SyncResponse {

    public ReferralList items = new ReferralList();

    /**
     * Walks the object's own key names, so key order in the JSON does not matter. A key that is
     * absent or null leaves the Referral default in place. Date strings are read with
     * parseMsDateAlt.
     */
    public static Referral fromJson(JSONObject obj) {
        Referral item = new Referral();
        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {
            String colName = names.optString(i);
            if (colName != null && !obj.isNull(colName)) {
                if (colName.equalsIgnoreCase("BrandId")) {
                    item.brandId = obj.optInt(colName);
                } else if (colName.equalsIgnoreCase("ProductId")) {
                    item.productId = obj.optInt(colName);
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

        // Returns null rather than a partly filled record, so callers must check the result.
        if (!item.isValid()) {
            return null;
        }
        return item;
    }

    /**
     * items grows across calls for one response, and null results are kept out of it.
     */
    @Override
    public void parseItem(JSONObject obj) {
        Referral item = fromJson(obj);
        if (item != null){
            items.add(item);
        }
    }

}
