/*
 * Converts between JSON person-address records and Address objects in both directions. fromJson
 * reads one object, and parseItem adds each valid result to items. toJson and listToJson build the
 * outgoing form, with a nested Address document written through AddressJsonMapper.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Address;
import sk.alsato.tanzanit.records.AddressList;

public class PersonJson extends SyncResponse {

    public AddressList items = new AddressList();

    /**
     * Keys are matched without regard to case, and null values and unknown keys are skipped. The
     * result is null when isValid fails.
     */
    public static Address fromJson(JSONObject jo) {
        Address item = new Address();

        JSONArray members = jo.names();

        for (int i = 0; i < members.length(); i++) {
            String member = members.optString(i);
            if ((member == null) || jo.isNull(member)) {
                continue;
            }
            if (member.equalsIgnoreCase("PersonId")) {
                item.personKey = jo.optInt(member);
            } else if (member.equalsIgnoreCase("TypeId")) {
                item.typeCode = jo.optInt(member);
            } else if (member.equalsIgnoreCase("AddressId")) {
                item.sequence = jo.optInt(member);
            } else if (member.equalsIgnoreCase("Note")) {
                item.street = jo.optString(member);
            } else if (member.equalsIgnoreCase("RegTime")) {
                // RegTime, ModiTime and ServerTime fill dateFrom, dateTo and dateChecked, in that
                // order.
                item.dateFrom = TextUtil.parseMsDateAlt(jo.optString(member));
            } else if (member.equalsIgnoreCase("ModiTime")) {
                item.dateTo = TextUtil.parseMsDateAlt(jo.optString(member));
            } else if (member.equalsIgnoreCase("ServerTime")) {
                item.dateChecked = TextUtil.parseMsDateAlt(jo.optString(member));
            } else {
// ignore other
            }
        }

        if (!item.isValid()) {
            item = null;
        }

        return item;
    }

    public static JSONObject toJson(Address item) throws JSONException {
        JSONObject jo = new JSONObject();

        // Zero numbers, empty strings and null dates are left out instead of being written as
        // defaults.
        if (item.personKey != 0) {
            jo.put("PersonId", item.personKey);
        }
        if (item.typeCode != 0) {
            jo.put("TypeId", item.typeCode);
        }
        if (item.sequence != 0) {
            jo.put("AddressId", item.sequence);
        }
        if (!TextUtil.isEmpty(item.street)) {
            jo.put("Note", item.street);
        }
        if (item.dateFrom != null) {
            jo.put("RegTime", TextUtil.formatMsDateAlt(item.dateFrom));
        }
        // No ServerTime key is written. ModiTime carries dateChecked when it is set and falls back
        // to dateTo otherwise, so an Address with both dates sends only dateChecked.
        if ((item.dateChecked != null) || (item.dateTo != null)) {
            jo.put("ModiTime", TextUtil.formatMsDateAlt((item.dateChecked != null) ? item.dateChecked : item.dateTo));
        }
        if (item.document != null) {
            jo.put("Address", AddressJsonMapper.toJson(item.document));
        }

        return jo;
    }

    public static JSONArray listToJson(AddressList items) throws JSONException {
        // Items are written in list order. A JSONException from any item stops the method, and no
        // array is returned.
        JSONArray jlo = new JSONArray();
        for (Address item : items) {
            JSONObject jo = toJson(item);
            jlo.put(jo);
        }
        return jlo;
    }

    @Override
    public void parseItem(JSONObject jo) {
        Address item = fromJson(jo);
        if (item != null) {
            items.add(item);
        }
    }
}
