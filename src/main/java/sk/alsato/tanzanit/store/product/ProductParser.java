/*
 * Turns each JSON object of a sync response into a Person filled with product fields and keeps
 * only those that pass isValid. parseItem is the SyncResponse hook: it calls parseProduct for one
 * object and appends any non-null result to items. Keys are matched case-insensitively, and
 * unknown keys and JSON null values are ignored.
 */
package sk.alsato.tanzanit.store.product;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonList;

/**
 * pr_Product rows, with the fields ProductDao writes: ProductId, Name, Sukl, NationalId, TypeId,
 * Code1..Code3, RegTime, State and ServerTime.
 */
public class ProductParser extends SyncResponse {
    /**
     * Holds the valid products in the order parseItem received them.
     */
    public PersonList items = new PersonList();

    public static Person parseProduct(JSONObject json) {
        Person result = new Person();

        JSONArray names = json.names();
        for (int n = 0; n < names.length(); n++) {
            String name = names.optString(n);

            // Skipping null values leaves those fields as the new Person had them, instead of
            // filling them from optInt or optString.
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("ProductId")) {
                    // ProductId and TypeId are read as ints, while Sukl, NationalId and Code1 to
                    // Code3 are read as strings.
                    result.productId = json.optInt(name);
                } else if (name.equalsIgnoreCase("Name")) {
                    result.name = json.optString(name);
                } else if (name.equalsIgnoreCase("Sukl")) {
                    result.sukl = json.optString(name);
                } else if (name.equalsIgnoreCase("NationalId")) {
                    result.nationalId = json.optString(name);
                } else if (name.equalsIgnoreCase("TypeId")) {
                    result.typeId = json.optInt(name);
                } else if (name.equalsIgnoreCase("Code1")) {
                    result.code1 = json.optString(name);
                } else if (name.equalsIgnoreCase("Code2")) {
                    result.code2 = json.optString(name);
                } else if (name.equalsIgnoreCase("Code3")) {
                    result.code3 = json.optString(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    // RegTime and ServerTime are read as strings and converted by parseMsDateAlt.
                    result.regTime = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("State")) {
                    result.state = json.optInt(name);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    result.serverTime = TextUtil.parseMsDateAlt(json.optString(name));
                }
            }
        }

        // A Person that isValid rejects gives null, so parseItem adds nothing for that object.
        return result.isValid() ? result : null;
    }

    /**
     * Called once per JSON object; a null result is dropped without an error.
     */
    @Override
    public void parseItem(JSONObject json) {
        Person item = parseProduct(json);
        if (item != null) {
            items.add(item);
        }
    }
}
