/*
 * Converts bank account records between JSON objects and Contact records, with Contact fields
 * holding the account data. fromJson reads a server object into a Contact, and toJson builds the
 * outgoing object from one. parseItem is called through SyncResponse and collects each parsed
 * record into items. Records that fail Contact.isValid are dropped on the way in.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Contact;
import sk.alsato.tanzanit.records.ContactList;
import d.a.a.util.TextUtil;

/**
 * Spracovanie JSON záznamov bankových účtov.
 */
public class BankAccountJson extends SyncResponse {
    // <editor-fold defaultstate="collapsed" desc=" Premenné objektu ">
    public ContactList items = new ContactList();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Statické parse funkcie ">
    public static Contact fromJson(JSONObject jsonAddress) {
        Contact result = new Contact();
        JSONArray names = jsonAddress.names();
        String vItemName = null;

        // Key names are matched ignoring case, so "iban" and "IBAN" both fill contactValue. If an
        // object holds two such spellings, the later one in names order wins.
        for (int i = 0; i < names.length(); i++) {
            vItemName = names.optString(i);
            // Keys whose value is JSON null are skipped, so the Contact field keeps its default.
            if ((vItemName == null) || jsonAddress.isNull(vItemName)) { continue; }

            if (vItemName.equalsIgnoreCase("BankAccountId")) {
                result.personKey = jsonAddress.optInt(vItemName);
            }
            else if (vItemName.equalsIgnoreCase("Iban")) {
                result.contactValue = jsonAddress.optString(vItemName);
            }
            else if (vItemName.equalsIgnoreCase("BankId")) {
                result.typeCode = jsonAddress.optInt(vItemName);
            }
            else if (vItemName.equalsIgnoreCase("RegTime")) {
                result.dateFrom = TextUtil.parseMsDateAlt(jsonAddress.optString(vItemName));
            }
            else if (vItemName.equalsIgnoreCase("ModiTime")) {
                result.dateTo = TextUtil.parseMsDateAlt(jsonAddress.optString(vItemName));
            }
            else if (vItemName.equalsIgnoreCase("State")) { result.priority = jsonAddress.optInt(vItemName); }
            else if (vItemName.equalsIgnoreCase("ServerTime")) {
                result.dateChecked = TextUtil.parseMsDateAlt(jsonAddress.optString(vItemName));
            }
        }

        // Returning null instead of a half-filled record lets parseItem drop it with a simple null
        // check.
        return result.isValid() ? result : null;
    }
    public static JSONObject toJson(Contact a) throws JSONException {
        JSONObject result = new JSONObject();

        // Zero ids and codes, empty IBANs and null dates are left out of the object rather than
        // written as zero or empty.
        if (a.personKey != 0) { result.put("BankAccountId", a.personKey); }
        if (!TextUtil.isEmpty(a.contactValue)) { result.put("Iban", a.contactValue); }
        if (a.typeCode != 0) { result.put("BankId", a.typeCode); }
        if (a.dateFrom != null) { result.put("RegTime", TextUtil.formatMsDateAlt(a.dateFrom)); }
        if (a.priority != 0) { result.put("State", a.priority); }
        // Only one ModiTime is written, and dateChecked wins over dateTo. ServerTime is never
        // sent, although fromJson reads ServerTime into dateChecked and ModiTime into dateTo.
        if (a.dateChecked != null) {
            result.put("ModiTime", TextUtil.formatMsDateAlt(a.dateChecked));
        }
        else if (a.dateTo != null) {
            result.put("ModiTime", TextUtil.formatMsDateAlt(a.dateTo));
        }

        return result;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SyncResponse members">
    @Override
    public void parseItem(JSONObject aItem) {
        // Items that come back as null are skipped, so items can hold fewer records than the
        // response had.
        Contact item = fromJson(aItem);
        if (item != null) { items.add(item); }
    }
    // </editor-fold>
}
