/*
 * Converts a register's bank-account links between JSON and Invoice records. parseBankAccount maps
 * each known key onto an Invoice field and keeps the record only if isActive accepts it, and
 * parseItem collects the kept records into bankAccounts. toJson and toJsonArray go the other way:
 * they omit zero or empty fields and nest any attached account under BankAccount.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Invoice;
import sk.alsato.tanzanit.records.InvoiceList;
import d.a.a.util.TextUtil;

public class RegisterBankAccountParser extends SyncResponse {

    /**
     * Filled only by parseItem, so it never holds a record that parseBankAccount rejected.
     */
    public InvoiceList bankAccounts = new InvoiceList();

    public static Invoice parseBankAccount(JSONObject json) {
        Invoice result = new Invoice();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++){
            String name = names.optString(i);
            // Key matching is case-insensitive, and keys holding JSON null or not listed below are
            // skipped, so they leave the Invoice defaults in place.
            if (name == null || json.isNull(name)) continue;
            if (name.equalsIgnoreCase("RegisterId")) {
                result.kind = json.optInt(name);
            } else if (name.equalsIgnoreCase("TypeId")) {
                result.count = json.optInt(name);
            } else if (name.equalsIgnoreCase("BankAccountId")) {
                result.code = json.optInt(name);
            } else if (name.equalsIgnoreCase("Note")) {
                result.title = json.optString(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                result.startDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                result.endDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                result.createdDate = TextUtil.parseMsDateAlt(json.optString(name));
            }
        }
        // A null result tells parseItem to drop the record.
        return (result.isActive())?result:null;
    }

    public static JSONObject toJson(Invoice record) throws JSONException {
        JSONObject json = new JSONObject();
        // Zero ids and an empty title are left out rather than written as 0 or "".
        if (record.kind != 0) json.put("RegisterId", record.kind);
        if (record.count != 0) json.put("TypeId", record.count);
        if (record.code != 0) json.put("BankAccountId", record.code);
        if (!TextUtil.isEmpty(record.title)) json.put("Note", record.title);
        if (record.startDate != null) json.put("RegTime", TextUtil.formatMsDateAlt(record.startDate));
        // ModiTime takes createdDate when it is set and endDate otherwise, so a record with only
        // endDate still gets a ModiTime. ServerTime is not written here.
        if (record.createdDate != null || record.endDate != null) json.put("ModiTime", TextUtil.formatMsDateAlt(record.createdDate != null ? record.createdDate : record.endDate));
        if (record.items != null) {
            json.put("BankAccount", BankAccountJson.toJson(record.items));
        }
        return json;
    }

    public static JSONArray toJsonArray(InvoiceList recs) throws JSONException {
        JSONArray array = new JSONArray();
        // Keeps list order, and a JSONException from any record stops the whole array.
        for (Invoice rec : recs) {
            JSONObject json = toJson(rec);
            array.put(json);
        }
        return array;
    }

    @Override
    public void parseItem(JSONObject obj) {
        Invoice record = parseBankAccount(obj);
        if (record != null) bankAccounts.add(record);
    }

}
