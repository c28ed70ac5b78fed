package sk.alsato.tanzanit.dao;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model3.Entry;
import sk.alsato.tanzanit.model3.EntryList;

/**
 * Reads Tara rows from JSON.
 */
public class TaraJsonParser extends SyncResponse {
    
    /** Tara list. */
    public EntryList taraList = new EntryList();

    /**
     * Create instance of TaraJsonParser.
     */
    public TaraJsonParser() {
        super();
    }

    /**
     * Create Tara.
     * @param json JSONObject.
     */
    public static Entry parseTara(JSONObject json) {
    	Entry tara = new Entry();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            // Keys are matched ignoring case, and unlisted keys are ignored.
            String key = names.optString(i); 
            // A JSON null skips the key, so the field keeps the default from new Entry().
            if (key == null || json.isNull(key)) {
                continue;
            }
            if (key.equalsIgnoreCase("TaraId")) {
            	// optInt yields 0 when the value cannot be read as a number. Such an Entry gets no
            	// TaraId filter when its file data is loaded.
            	tara.number = json.optInt(key);
            } else if (key.equalsIgnoreCase("Name")) {
            	tara.name = json.optString(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
            	tara.date = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
            	// ModiTime is parsed but not kept
            	TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("State")) {
            	tara.count = json.optInt(key);
            } else if (key.equalsIgnoreCase("ServerTime")) {
            	tara.expires = TextUtil.parseMsDateAlt(json.optString(key));
            }
        }
        // An object that fails isValid yields null.
        if (!tara.isValid()) {
        	tara = null;
        }
        return tara;
    }

    /**
     * Parse JSONObject response and extract Data rows.
     * 
     * @param json JSONObject.
     */
    @Override
    public void parseItem(JSONObject json) {
    	Entry tara = parseTara(json);
        // Objects that fail isValid are dropped without notice.
        if (tara != null) {
            taraList.add(tara);
        }
    }

}
