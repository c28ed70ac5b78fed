/*
 * Turns JSON register descriptions from a sync response into Order records. parseRegisterInfo maps
 * each recognised key onto a field of Order and returns the record only if isValid accepts it.
 * parseItem adds each accepted record to registers.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Order;
import sk.alsato.tanzanit.records.OrderList;
import d.a.a.util.TextUtil;

public class RegisterInfoParser extends SyncResponse {

    /**
     * Filled only by parseItem, one entry for each accepted JSON object.
     */
    public OrderList registers = new OrderList();

    public static Order parseRegisterInfo(JSONObject json) {
        Order result = new Order();
        JSONArray jnames = json.names();
        for (int i = 0; i < jnames.length(); i++) {
            String name = jnames.optString(i);
            // Keys match case-insensitively. Null values and keys not listed below are skipped, so
            // they keep the Order defaults.
            if (name == null || json.isNull(name)) continue;
            if (name.equalsIgnoreCase("ClientId")) {
                result.kind = json.optInt(name);
            } else if (name.equalsIgnoreCase("RegisterId")) {
                result.count = json.optInt(name);
            } else if (name.equalsIgnoreCase("Name")) {
                // Name, StorageUrl and SortRegister are kept as strings, while the other scalar
                // fields are read as ints.
                result.code = json.optString(name);
            } else if (name.equalsIgnoreCase("CountryId")) {
                result.stage = json.optInt(name);
            } else if (name.equalsIgnoreCase("LanguageId")) {
                result.priority = json.optInt(name);
            } else if (name.equalsIgnoreCase("CurrencyId")) {
                result.flags = json.optInt(name);
            } else if (name.equalsIgnoreCase("StorageUrl")) {
                result.title = json.optString(name);
            } else if (name.equalsIgnoreCase("ActivateTime")) {
                result.createdDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("PlanPeriod")) {
                result.row = json.optInt(name);
            } else if (name.equalsIgnoreCase("PlanPeriodOffset")) {
                result.column = json.optInt(name);
            } else if (name.equalsIgnoreCase("WatchDog")) {
                result.seats = json.optInt(name);
            } else if (name.equalsIgnoreCase("ViewCall")) {
                result.guests = json.optInt(name);
            } else if (name.equalsIgnoreCase("SortRegister")) {
                result.owner = json.optString(name);
            } else if (name.equalsIgnoreCase("OrderType")) {
                result.adults = json.optInt(name);
            } else if (name.equalsIgnoreCase("NextCall")) {
                result.children = json.optInt(name);
            } else if (name.equalsIgnoreCase("SalePeriod")) {
                result.infants = json.optInt(name);
            } else if (name.equalsIgnoreCase("AmountSample")) {
                // AmountSample is the only field read as a double.
                result.total = json.optDouble(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                // RegTime goes into startDate, ServerTime into endDate and ActivateTime into
                // createdDate.
                result.startDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                result.endDate = TextUtil.parseMsDateAlt(json.optString(name));
            }
        }
        // Returns null for records failing isValid(); parseItem then drops them.
        return (result.isValid()) ? result : null;
    }

    @Override
    public void parseItem(JSONObject obj) {
        Order record = parseRegisterInfo(obj);
        if (record != null) registers.add(record);
    }

}
