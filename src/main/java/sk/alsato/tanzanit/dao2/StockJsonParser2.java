/*
 * Parses stock items from sync JSON into Stock records and gathers each valid one into stocks.
 * parseStock maps the known keys onto record fields and returns null for records that fail
 * isValid.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Stock;
import sk.alsato.tanzanit.records.StockList;

public class StockJsonParser2 extends SyncResponse {

    /**
     * Grows with every accepted item across parseItem calls.
     */
    public StockList stocks = new StockList();

    @Override
    public void parseItem(JSONObject jsonObj) {
        Stock record = parseStock(jsonObj);
        if (record != null) {
            stocks.add(record);
        }
    }

    public static Stock parseStock(JSONObject jsonObj) {
        Stock record = new Stock();

        JSONArray members = jsonObj.names();
        // Key matching ignores case and skips null values. StockId goes to code, ProductId to
        // type, Quantity to change as a double, Expiration to dateOpen, RegTime to dateClose and
        // ServerTime to dateSync; other keys are ignored.
        for (int j = 0; j < members.length(); j++) {
            String elementName = members.optString(j);
            if (elementName != null && !jsonObj.isNull(elementName)) {
                if (elementName.equalsIgnoreCase("StockId")) {
                    record.code = jsonObj.optInt(elementName);
                } else if (elementName.equalsIgnoreCase("ProductId")) {
                    record.type = jsonObj.optInt(elementName);
                } else if (elementName.equalsIgnoreCase("Quantity")) {
                    record.change = jsonObj.optDouble(elementName);
                } else if (elementName.equalsIgnoreCase("Expiration")) {
                    record.dateOpen = TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                } else if (elementName.equalsIgnoreCase("RegTime")) {
                    record.dateClose = TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                } else if (elementName.equalsIgnoreCase("ModiTime")) {
                    // parsed, but not stored in the record
                    TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                } else if (elementName.equalsIgnoreCase("ServerTime")) {
                    record.dateSync = TextUtil.parseMsDateAlt(jsonObj.optString(elementName));
                }
            }
        }

        return record.isValid() ? record : null;
    }
}
