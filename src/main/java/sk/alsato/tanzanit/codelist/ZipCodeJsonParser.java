/*
 * Turns JSON objects from a sync response into Classifier items. parseItem overrides the
 * SyncResponse hook, passes each object to parseClassifier and keeps the non-null results in
 * items. parseClassifier matches keys case-insensitively to Classifier fields, parses the time
 * keys with TextUtil.parseMsDateAlt, skips null values and logs unknown keys.
 */
package sk.alsato.tanzanit.codelist;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.classifier.Classifier;
import sk.alsato.tanzanit.classifier.ClassifierList;
import d.a.a.util.TextUtil;

/**
 * Classifier parser.
 */
public class ZipCodeJsonParser extends SyncResponse {

    /**
     * Collects only the items that parseClassifier accepts.
     */
    public ClassifierList items = new ClassifierList();

    /**
     * Returns null when the built item fails isValid, so callers must check before use.
     */
    public static Classifier parseClassifier(JSONObject jsonItem) {

        Classifier item = new Classifier();

        JSONArray keys = jsonItem.names();

        for (int j = 0; j < keys.length(); ++j) {
            String key = keys.optString(j);
            // JSON null values are skipped, leaving that field at its Classifier default.
            if (key == null || jsonItem.isNull(key))
                continue;

            if (key.equalsIgnoreCase("Id")) {
                // The JSON Id becomes item.id, which the DAO writes to the CodeId column.
                item.id = jsonItem.optInt(key);
            } else if (key.equalsIgnoreCase("refId")) {
                item.parentId = jsonItem.optInt(key);
            } else if (key.equalsIgnoreCase("code")) {
                item.code = jsonItem.optString(key);
            } else if (key.equalsIgnoreCase("name")) {
                item.name = jsonItem.optString(key);
            } else if (key.equalsIgnoreCase("nameASCII")) {
                String nameASCII = jsonItem.optString(key);
            } else if (key.equalsIgnoreCase("description")) {
                item.description = jsonItem.optString(key);
            } else if (key.equalsIgnoreCase("position")) {
                item.priority = jsonItem.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                // RegTime maps to validFrom and ServerTime to validTo, the same pairing bindItem
                // and readItem use for the table.
                item.validFrom = TextUtil.parseMsDateAlt(jsonItem.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(jsonItem.optString(key));
            } else if (key.equalsIgnoreCase("State")) {
                item.flags = jsonItem.optInt(key);
            } else if (key.equalsIgnoreCase("ServerTime")) {
                item.validTo = TextUtil.parseMsDateAlt(jsonItem.optString(key));
            } else {
                // Unknown keys are only logged; parsing goes on with the next key.
                Log.w("TANZANIT", " CodeList getItemJson not found - " + key);
            }

        }

        return item.isValid() ? item : null;
    }

    @Override
    public void parseItem(JSONObject jsonItem) {

        // Invalid objects are dropped here, so items holds only accepted entries.
        Classifier item = parseClassifier(jsonItem);
        if (item != null)
            items.add(item);

    }
}
