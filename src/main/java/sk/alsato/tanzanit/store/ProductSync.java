/*
 * Parses sync JSON objects into Person records and collects them in products. parseItem runs
 * parseProduct on one object and adds the record only when parsing succeeds. Keys are matched
 * without regard to case, date strings go through TextUtil.parseMsDateAlt, and records that fail
 * isValid are dropped.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Person;
import sk.alsato.tanzanit.f.records.PersonList;

public class ProductSync extends SyncResponse {
    public PersonList products = new PersonList();

    /**
     * Walks every key of the object, not a fixed list. Unknown keys are ignored, and keys whose
     * value is JSON null are skipped, so those fields keep the new Person's defaults. The method
     * returns null when the filled record fails isValid.
     */
    public static Person parseProduct(JSONObject tx) {
        Person record = new Person();
        JSONArray names = tx.names();
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);

            // isNull is true for both a missing key and an explicit JSON null, so only real values
            // reach the opt calls.
            if(key!=null && !tx.isNull(key)) {
                if (key.equalsIgnoreCase("ProductId")) {
                    record.id = tx.optInt(key);
                } else if (key.equalsIgnoreCase("Name")) {
                    record.name = tx.optString(key);
                } else if (key.equalsIgnoreCase("Sukl")) {
                    record.sukl = tx.optString(key);
                } else if (key.equalsIgnoreCase("NationalId")) {
                    record.nationalId = tx.optString(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    record.regTime = TextUtil.parseMsDateAlt(tx.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(tx.optString(key));
                } else if (key.equalsIgnoreCase("State")) {
                    record.state = tx.optInt(key);
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    record.serverTime = TextUtil.parseMsDateAlt(tx.optString(key));
                } else if (key.equalsIgnoreCase("TypeId")) {
                    record.typeId = tx.optInt(key);
                }
            }
        }

        if(!record.isValid()) {
            return null;
        }
        return record;
    }

    @Override
    public void parseItem(JSONObject tx) {
        Person product = parseProduct(tx);
        if(product!=null) {
            products.add(product);
        }
    }
}
