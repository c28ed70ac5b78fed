/*
 * Converts sync response JSON objects into Visit brand records and collects the valid ones in
 * brands. parseBrand maps keys case-insensitively onto fields, ignoring null values and unknown
 * keys, and parseItem appends each non-null result.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Visit;
import sk.alsato.tanzanit.f.records.VisitList;

public class BrandJsonReader extends SyncResponse {
    public VisitList brands = new VisitList();

    public static Visit parseBrand(JSONObject jo) {
        Visit record = new Visit();
        JSONArray names = jo.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            // A key holding JSON null is skipped, so its field keeps the default of a new Visit.
            if (name != null && !jo.isNull(name)) {
                if (name.equalsIgnoreCase("BrandId")) {
                    record.brandId = jo.optInt(name);
                } else if (name.equalsIgnoreCase("GroupId")) {
                    record.groupId = jo.optInt(name);
                } else if (name.equalsIgnoreCase("Name")) {
                    record.name = jo.optString(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    // JSON dates are parsed with parseMsDateAlt, unlike the fixed patterns
                    // BrandDao uses for table columns; NameASCII is never read from JSON, since
                    // BrandDao derives it from the name when writing.
                    record.regTime = TextUtil.parseMsDateAlt(jo.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    // parsed but not kept on the record
                    TextUtil.parseMsDateAlt(jo.optString(name));
                } else if (name.equalsIgnoreCase("State")) {
                    record.state = jo.optInt(name);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    record.serverTime = TextUtil.parseMsDateAlt(jo.optString(name));
                }
            }
        }
        // An object failing isValid yields null, and parseItem then adds nothing.
        if (record.isValid())
            return record;
        else
            return null;
    }

    @Override
    public void parseItem(JSONObject jo) {
        Visit record = parseBrand(jo);

        if (record != null) {
            brands.add(record);
        }
    }
}
