/*
 * Turns server JSON stock batch records into VisitPayment objects, using the same column-to-field
 * mapping as StockBatchDao. parseItem keeps only items that pass isValid and appends them to
 * items.
 */
package sk.alsato.tanzanit.batch;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.visit.VisitPayment;
import sk.alsato.tanzanit.model.visit.VisitPaymentList;

public class StockBatchParser extends SyncResponse {

    public VisitPaymentList items = new VisitPaymentList();

    public static VisitPayment parseStockBatch(JSONObject jo) {

        // Keys match case-insensitively, and null values and unknown keys leave the defaults.
        // Quantity and Balance use optDouble, which gives NaN for a non-numeric value. The ids use
        // optInt, which gives 0. Dates go through parseMsDateAlt.
        VisitPayment item = new VisitPayment();
        String key;
        JSONArray names = jo.names();

        for (int index = 0;index < names.length(); index++) {

            key = names.optString(index);
            if ((key == null) || jo.isNull(key)) {
                continue;
            }
            if (key.equalsIgnoreCase("StockBatchId")) {
                item.sequence = jo.optInt(key);
            } else if (key.equalsIgnoreCase("BatchId")) {
                item.method = jo.optInt(key);
            } else if (key.equalsIgnoreCase("Quantity")) {
                item.status = jo.optDouble(key);
            } else if (key.equalsIgnoreCase("Balance")) {
                item.amount = jo.optDouble(key);
            } else if (key.equalsIgnoreCase("OperationBatchUserId")) {
                item.currency = jo.optInt(key);
            } else if (key.equalsIgnoreCase("OperationTime")) {
                item.paidDate = TextUtil.parseMsDateAlt(jo.optString(key));
            } else if (key.equalsIgnoreCase("UserId")) {
                item.dueDays = jo.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                item.refundDate = TextUtil.parseMsDateAlt(jo.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(jo.optString(key));
            } else if (key.equalsIgnoreCase("ServerTime")) {
                item.createdDate = TextUtil.parseMsDateAlt(jo.optString(key));
            }
        }
        return item.isValid() ? item : null;
    }

    @Override
    public void parseItem(JSONObject jo) {
        // A null result means the record failed isValid, so it is dropped.
        VisitPayment item = parseStockBatch(jo);
        if (item != null) {
            items.add(item);
        }
    }
}
