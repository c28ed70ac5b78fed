/*
 * Converts PersonSpec JSON objects to Position records and back. parseItem hands each object to
 * parsePersonSpec and keeps the valid records in personSpecs, while toJson and toJsonArray build
 * JSON from records. Keys are matched case-insensitively and map to the same fields as the
 * reg_PersonSpec columns.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Position;
import sk.alsato.tanzanit.records.PositionList;
import d.a.a.util.TextUtil;

/**
 * JSON reader of PersonSpec network responses.
 */
public class PersonSpecJsonParser extends SyncResponse {

    /**
     * Holds every record that parseItem accepts, in the order they arrive.
     */
    public PositionList personSpecs = new PositionList();

    @Override
    public void parseItem(JSONObject data) {
        Position spec30 = parsePersonSpec(data);
        if (spec30 != null)
            personSpecs.add(spec30);
    }

    /**
     * Reads "PersonSpec" service object
     */
    public static Position parsePersonSpec(JSONObject data) {
        Position result = new Position();

        JSONArray names = data.names();
        for (int j = 0; j < names.length(); j++) {
            String key = names.optString(j);
            // Keys holding JSON null are skipped, so the matching field keeps the default of the
            // new Position.
            if (key == null || data.isNull(key))
                continue;

            // Each match ends with continue, so a key sets at most one field; if two keys differ
            // only in case, the later one wins.
            if (key.equalsIgnoreCase("PersonId")) {
                result.personKey = data.optInt(key);
                continue;
            }

            if (key.equalsIgnoreCase("SpecId")) {
                result.code = data.optInt(key);
                continue;
            }

            if (key.equalsIgnoreCase("Position")) {
                result.sequence = data.optInt(key);
                continue;
            }

            if (key.equalsIgnoreCase("Active")) {
                result.rank = data.optInt(key);
                continue;
            }

            if (key.equalsIgnoreCase("RegTime")) {
                result.dateFrom = TextUtil.parseMsDateAlt(data.optString(key));
                continue;
            }

            if (key.equalsIgnoreCase("ModiTime")) {
                result.dateTo = TextUtil.parseMsDateAlt(data.optString(key));
                continue;
            }

            if (key.equalsIgnoreCase("ServerTime")) {
                result.dateChecked = TextUtil.parseMsDateAlt(data.optString(key));
                continue;
            }
        }

        // A record that fails isValid comes back as null, which parseItem drops.
        return !result.isValid() ? null : result;
    }

    /**
     * Leaves out int fields equal to 0 and null dates, so a 0 value is never sent. ModiTime
     * carries dateChecked when it is set, otherwise dateTo, and title goes out as SpecCode.
     */
    public static JSONObject toJson(Position data) throws JSONException {
        JSONObject result = new JSONObject();

        if (data.personKey != 0)
            result.put("PersonId", data.personKey);

        if (data.code != 0)
            result.put("SpecId", data.code);

        if (data.sequence != 0)
            result.put("Position", data.sequence);

        if (data.rank != 0)
            result.put("Active", data.rank);

        if (data.dateFrom != null)
            result.put("RegTime", TextUtil.formatMsDateAlt(data.dateFrom));

        if (data.dateChecked != null || data.dateTo != null)
            result.put("ModiTime", TextUtil.formatMsDateAlt(
                    data.dateChecked != null ? data.dateChecked : data.dateTo));

        // A title that TextUtil.isEmpty reports as empty is not written.
        if (!TextUtil.isEmpty(data.title))
            result.put("SpecCode", data.title);

        return result;
    }

    /**
     * Keeps the list order; if toJson throws for any row, the JSONException propagates and no
     * array is returned.
     */
    public static JSONArray toJsonArray(PositionList result) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Position row : result)
            arr.put(toJson(row));
        return arr;
    }

}
