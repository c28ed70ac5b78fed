/*
 * Turns each JSON object of a response into a Note2 record and keeps only the valid ones in
 * chains. parseItem hands every object to parseChain and adds the record when one comes back.
 * parseChain walks the object's keys, matches them case-insensitively, and copies ChainId to kind,
 * Name to text, RegTime to createdDate, State to priority and ServerTime to reminderDate. Keys it
 * does not know are ignored.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Note2;
import sk.alsato.tanzanit.records.NoteList;
import d.a.a.util.TextUtil;

/**
 * JSON reader of Chain network responses.
 */
public class ChainJsonParser extends SyncResponse {

    /**
     * Holds every record that parseItem accepts, in the order they arrive; objects that parseChain
     * rejects never get here.
     */
    public NoteList chains = new NoteList();

    @Override
    public void parseItem(JSONObject data) {
        Note2 chain = parseChain(data);
        if (chain != null)
            chains.add(chain);
    }

    /**
     * Reads "Chain" service object
     */
    public static Note2 parseChain(JSONObject data) {
        Note2 result = new Note2();

        JSONArray names = data.names();
        for (int j = 0; j < names.length(); j++) {
            String key = names.optString(j);
            // Keys holding JSON null are skipped, so the matching field keeps the default of the
            // new Note2.
            if (key == null || data.isNull(key))
                continue;

            // Each match ends with continue, so a key sets at most one field; if two keys differ
            // only in case, the later one wins.
            if (key.equalsIgnoreCase("ChainId")) {
                result.kind = data.optInt(key);
                continue;
            }

            if (key.equalsIgnoreCase("Name")) {
                result.text = data.optString(key);
                continue;
            }

            if (key.equalsIgnoreCase("RegTime")) {
                result.createdDate = TextUtil.parseMsDateAlt(data.optString(key));
                continue;
            }

            if (key.equalsIgnoreCase("ModiTime")) {
                // parsed, but not stored
                TextUtil.parseMsDateAlt(data.optString(key));
                continue;
            }

            if (key.equalsIgnoreCase("State")) {
                result.priority = data.optInt(key);
                continue;
            }

            if (key.equalsIgnoreCase("ServerTime")) {
                result.reminderDate = TextUtil.parseMsDateAlt(data.optString(key));
                continue;
            }
        }

        // A record that fails isValid comes back as null, which parseItem drops.
        return !result.isValid() ? null : result;
    }

}
