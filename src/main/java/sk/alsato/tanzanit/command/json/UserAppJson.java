/*
 * Converts between JSON objects and Contract: fromJson reads each known key into a field, and
 * toJson writes the fields back out as a JSON string. parseItem is the SyncResponse hook; it runs
 * fromJson on one object and collects the accepted results in items.
 */
package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.dao2.RegisterInfoParser;
import sk.alsato.tanzanit.model6.Contract;
import sk.alsato.tanzanit.model6.ContractList;

public class UserAppJson extends SyncResponse {

    /**
     * Gains one Contract for each object passed to parseItem that fromJson accepts, in call order.
     */
    public ContractList items = new ContractList();

    public static Contract fromJson(JSONObject ja) throws JSONException {
        Contract item = new Contract();

        // The loop walks only the keys actually present, so any absent key leaves its field at the
        // Contract default.
        JSONArray jsa = ja.names();
        String name;
        for (int i = 0; i < jsa.length(); i++) {
            name = jsa.optString(i);
            // Keys match without regard to case, keys holding JSON null are skipped, and unknown
            // keys are ignored.
            if (name != null && !ja.isNull(name)) {
                if (name.equalsIgnoreCase("UserAppId")) {
                    item.sequence = ja.optInt(name);
                } else if (name.equalsIgnoreCase("UserId")) {
                    item.term = ja.optInt(name);
                } else if (name.equalsIgnoreCase("TypeId")) {
                    item.rateCount = ja.optInt(name);
                } else if (name.equalsIgnoreCase("ActivateCode")) {
                    item.number = ja.optString(name);
                } else if (name.equalsIgnoreCase("ActivateTime")) {
                    item.startDate = TextUtil.parseMsDateAlt(ja.optString(name));
                } else if (name.equalsIgnoreCase("OrderNumber1")) {
                    item.duration = ja.optInt(name);
                } else if (name.equalsIgnoreCase("OrderNumber2")) {
                    item.renewals = ja.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    item.signedDate = TextUtil.parseMsDateAlt(ja.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    item.endDate = TextUtil.parseMsDateAlt(ja.optString(name));
                } else if (name.equalsIgnoreCase("State")) {
                    item.status = ja.optInt(name);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    item.reference = ja.optString(name);
                } else if (name.equalsIgnoreCase("Client")) {
                    // Nested Client and User objects are parsed into tariff and address.
                    // getJSONObject throws JSONException when the value is not an object, and that
                    // exception leaves fromJson.
                    item.tariff = RegisterInfoParser.parseRegisterInfo(ja.getJSONObject(name));
                } else if (name.equalsIgnoreCase("User")) {
                    item.address = UserJsonReader.parseUser(ja.getJSONObject(name));
                }
            }
        }
        // An object that fails isComplete gives null, and parseItem drops it.
        if (item.isComplete()) {
            return item;
        }
        return null;
    }

    public static String toJson(Contract item) throws JSONException {
        JSONObject jo = new JSONObject();

        // The three ids and both order numbers are always written. Text and dates are written only
        // when set, and State only when it is non-zero. Client and User are never written.
        jo.put("UserAppId", item.sequence);
        jo.put("UserId", item.term);
        jo.put("TypeId", item.rateCount);
        if (!TextUtil.isEmpty(item.number)) jo.put("ActivateCode", item.number);
        if (item.startDate != null) jo.put("ActivateTime", TextUtil.formatMsDateAlt(item.startDate));
        jo.put("OrderNumber1", item.duration);
        jo.put("OrderNumber2", item.renewals);
        if (item.signedDate != null) jo.put("RegTime", TextUtil.formatMsDateAlt(item.signedDate));
        if (item.status != 0) jo.put("State", item.status);
        // ServerTime prefers the reference text. Only when that is empty is endDate, which
        // fromJson fills from ModiTime, sent under ServerTime in its place.
        if (!TextUtil.isEmpty(item.reference)) {
            jo.put("ServerTime", item.reference);
        } else if (item.endDate != null) {
            jo.put("ServerTime", TextUtil.formatMsDateAlt(item.endDate));
        }

        return jo.toString();
    }

    @Override
    public void parseItem(JSONObject ja) throws JSONException {
        Contract item = UserAppJson.fromJson(ja);
        if (item != null) items.add(item);
    }
}
