/*
 * Converts address records between the sync server's JSON form and Document objects, whose generic
 * fields hold the address values. parseAddress reads a JSON object key by key, toJson builds one
 * back, and the parseItem override parses each item and keeps the valid ones in addresses. Keys
 * are matched without regard to case. Unknown keys and JSON nulls are skipped, so a missing key
 * leaves that field at its Document default.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Document;
import sk.alsato.tanzanit.records.DocumentList;

public class AddressJsonMapper extends SyncResponse {
    /**
     * Only parseItem adds to this list, and only items that pass isValid.
     */
    public DocumentList addresses = new DocumentList();

    public static Document parseAddress(JSONObject json) {
        Document item = new Document();
        JSONArray names = json.names();
        for (int index = 0; index < names.length(); index++) {
            String key = names.optString(index);
            // A JSON null is skipped here rather than read through an opt getter, so it leaves the
            // field unset.
            if (key != null && !json.isNull(key)) {
                // Matching ignores case, so "addressid" and "AddressId" both set kind; optInt
                // yields 0 for a value it cannot read as a number.
                if (key.equalsIgnoreCase("AddressId")) {
                    item.kind = json.optInt(key);
                } else if (key.equalsIgnoreCase("Street")) {
                    item.number = json.optString(key);
                } else if (key.equalsIgnoreCase("CadastralNumber")) {
                    item.series = json.optString(key);
                } else if (key.equalsIgnoreCase("StreetNumber")) {
                    item.issuer = json.optString(key);
                } else if (key.equalsIgnoreCase("CountryId")) {
                    item.year = json.optInt(key);
                } else if (key.equalsIgnoreCase("DistrictId")) {
                    item.month = json.optInt(key);
                } else if (key.equalsIgnoreCase("CityId")) {
                    item.quantity = json.optInt(key);
                } else if (key.equalsIgnoreCase("ZipId")) {
                    item.status = json.optInt(key);
                } else if (key.equalsIgnoreCase("Latitude")) {
                    // optDouble yields NaN rather than 0 for a value it cannot read as a number.
                    item.amount = json.optDouble(key);
                } else if (key.equalsIgnoreCase("Longitude")) {
                    item.tax = json.optDouble(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    // All three timestamps, RegTime, ModiTime and ServerTime, go through the same
                    // TextUtil parser, which toJson mirrors with formatMsDateAlt.
                    item.dateIssued = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    item.dateExpired = TextUtil.parseMsDateAlt(json.optString(key));
                } else if (key.equalsIgnoreCase("State")) {
                    item.version = json.optInt(key);
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    item.dateSigned = TextUtil.parseMsDateAlt(json.optString(key));
                }
            }
        }
        // Returns null instead of a partly filled item when isValid rejects it, and parseItem
        // relies on that to drop the entry.
        return !item.isValid() ? null : item;
    }

    /**
     * Writes only fields that are not zero, null or empty, so a field holding 0 is left out and
     * parseAddress cannot tell it from an absent one. ServerTime is never written under its own
     * key. The nested AddressFT object is built from item.summary by AddressParser, and
     * parseAddress does not read that key.
     */
    public static JSONObject toJson(Document item) throws JSONException {
        JSONObject json = new JSONObject();
        if (item.kind != 0)
            json.put("AddressId", item.kind);
        if (!TextUtil.isEmpty(item.number))
            json.put("Street", item.number);
        if (!TextUtil.isEmpty(item.series))
            json.put("CadastralNumber", item.series);
        if (!TextUtil.isEmpty(item.issuer))
            json.put("StreetNumber", item.issuer);
        if (item.year != 0)
            json.put("CountryId", item.year);
        if (item.month != 0)
            json.put("DistrictId", item.month);
        if (item.quantity != 0)
            json.put("CityId", item.quantity);
        if (item.status != 0)
            json.put("ZipId", item.status);
        if (item.amount != 0)
            json.put("Latitude", item.amount);
        if (item.tax != 0)
            json.put("Longitude", item.tax);
        if (item.dateIssued != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(item.dateIssued));
        if (item.version != 0)
            json.put("State", item.version);
        // The server time, when known, is sent as ModiTime in place of the local one
        if (item.dateSigned != null || item.dateExpired != null)
            json.put("ModiTime", TextUtil.formatMsDateAlt(item.dateSigned != null ? item.dateSigned : item.dateExpired));
        if (item.summary != null)
            json.put("AddressFT", AddressParser.toJson(item.summary));
        return json;
    }

    @Override
    public void parseItem(JSONObject json) {
        // The item is added to addresses only when parseAddress returns one; a rejected item is
        // dropped without notice.
        Document item = parseAddress(json);
        if (item != null) {
            addresses.add(item);
        }
    }
}
