/*
 * Maps register records between JSON and Registration objects. fromJson reads the flat fields of
 * one object and keeps the result only when isActive holds, and parseItem collects the kept ones
 * in items. toJson works the other way and returns the finished text. It writes the flat fields
 * first, then passes each non-empty nested collection and the RegisterFT object to its own mapper.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.ItemList;
import sk.alsato.tanzanit.records.Registration;

public class RegisterJson extends SyncResponse {

    public ItemList items = new ItemList();

    /**
     * Keys are matched without regard to case, and null values are skipped. Several keys fill
     * differently named fields: Ico fills description, Dic fills email, Icdph fills phone, and
     * ORCity, ORDivision and ORNumber fill city, street and zip.
     */
    public static Registration fromJson(JSONObject jo) {
        Registration item = new Registration();

        JSONArray members = jo.names();

        for (int i = 0; i < members.length(); i++) {
            String member = members.optString(i);
            if ((member == null) || jo.isNull(member)) {
                continue;
            }
            if (member.equalsIgnoreCase("RegisterId")) {
                item.stage = jo.optInt(member);
            } else if (member.equalsIgnoreCase("TypeId")) {
                item.priority = jo.optInt(member);
            } else if (member.equalsIgnoreCase("Name")) {
                item.label = jo.optString(member);
            } else if (member.equalsIgnoreCase("Ico")) {
                item.description = jo.optString(member);
            } else if (member.equalsIgnoreCase("Dic")) {
                item.email = jo.optString(member);
            } else if (member.equalsIgnoreCase("Icdph")) {
                item.phone = jo.optString(member);
            } else if (member.equalsIgnoreCase("ORCity")) {
                item.city = jo.optString(member);
            } else if (member.equalsIgnoreCase("ORDivision")) {
                item.street = jo.optString(member);
            } else if (member.equalsIgnoreCase("ORNumber")) {
                item.zip = jo.optString(member);
            } else if (member.equalsIgnoreCase("HoldingTax")) {
                item.quota = jo.optInt(member);
            } else if (member.equalsIgnoreCase("RegTime")) {
                // RegTime, ModiTime and ServerTime fill openedDate, closedDate and dueDate.
                item.openedDate = TextUtil.parseMsDateAlt(jo.optString(member));
            } else if (member.equalsIgnoreCase("ModiTime")) {
                item.closedDate = TextUtil.parseMsDateAlt(jo.optString(member));
            } else if (member.equalsIgnoreCase("State")) {
                item.level = jo.optInt(member);
            } else if (member.equalsIgnoreCase("RequestNote")) {
                item.owner = jo.optString(member);
            } else if (member.equalsIgnoreCase("ServerTime")) {
                item.dueDate = TextUtil.parseMsDateAlt(jo.optString(member));
            } else {
// ignore other
            }
        }

        // This filter uses isActive rather than isValid, so an object whose registration is not
        // active returns null and never reaches items.
        if (!item.isActive()) {
            item = null;
        }

        return item;
    }

    /**
     * Returns the JSON text rather than a JSONObject. Zero numbers, empty strings and null dates
     * are left out.
     */
    public static String toJson(Registration item) throws JSONException {
        JSONObject jo = new JSONObject();

        if (item.stage != 0) {
            jo.put("RegisterId", item.stage);
        }
        if (item.priority != 0) {
            jo.put("TypeId", item.priority);
        }
        if (!TextUtil.isEmpty(item.label)) {
            jo.put("Name", item.label);
        }
        if (!TextUtil.isEmpty(item.description)) {
            jo.put("Ico", item.description);
        }
        if (!TextUtil.isEmpty(item.email)) {
            jo.put("Dic", item.email);
        }
        if (!TextUtil.isEmpty(item.phone)) {
            jo.put("Icdph", item.phone);
        }
        if (!TextUtil.isEmpty(item.city)) {
            jo.put("ORCity", item.city);
        }
        if (!TextUtil.isEmpty(item.street)) {
            jo.put("ORDivision", item.street);
        }
        if (!TextUtil.isEmpty(item.zip)) {
            jo.put("ORNumber", item.zip);
        }
        if (item.quota != 0) {
            jo.put("HoldingTax", item.quota);
        }
        if (item.openedDate != null) {
            jo.put("RegTime", TextUtil.formatMsDateAlt(item.openedDate));
        }
        if (item.level != 0) {
            jo.put("State", item.level);
        }
        if (!TextUtil.isEmpty(item.owner)) {
            jo.put("RequestNote", item.owner);
        }
        // ModiTime is not written here. closedDate is sent, as ServerTime, only when dueDate is
        // null; for example, a null dueDate with a set closedDate puts closedDate in ServerTime.
        if ((item.dueDate != null) || (item.closedDate != null)) {
            jo.put("ServerTime", TextUtil.formatMsDateAlt((item.dueDate != null) ? item.dueDate : item.closedDate));
        }

// specifications
        if ((item.guests != null) && (item.guests.size() > 0)) {
            // Each nested collection is added only when it is non-null and non-empty, so an empty
            // list sends no key at all rather than an empty array.
            jo.put("Specifications", RegisterJson2.listToJson(item.guests));
        }

// addresses
        if ((item.addresses != null) && (item.addresses.size() > 0)) {
            jo.put("Addresses", RegisterAddressJsonMapper.toJsonArray(item.addresses));
        }

// contact values
        if ((item.registry != null) && (item.registry.size() > 0)) {
            jo.put("ContactValues", ContactValueRegisterJson.toJsonArray(item.registry));
        }

// hours
        if ((item.audit != null) && (item.audit.size() > 0)) {
            jo.put("Hours", RegisterHourJson.toJsonArray(item.audit));
        }

// bank accounts
        if ((item.invoices != null) && (item.invoices.size() > 0)) {
            jo.put("BankAccounts", RegisterBankAccountParser.toJsonArray(item.invoices));
        }

// chain registers
        if ((item.payments != null) && (item.payments.size() > 0)) {
            jo.put("ChainRegisters", RegisterChainJsonMapper.toJsonArray(item.payments));
        }

// register FT
        if (item.ledger != null) {
            // RegisterFT is added whenever ledger is non-null, with no check for emptiness.
            jo.put("RegisterFT", RegisterJsonMapper.toJson(item.ledger));
        }

        return jo.toString();
    }

    @Override
    public void parseItem(JSONObject jo) {
        Registration item = fromJson(jo);
        // Null results from fromJson are skipped, so items holds only registrations that passed
        // isActive.
        if (item != null) {
            items.add(item);
        }
    }

}
