package sk.alsato.tanzanit.dao;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model3.Event;
import sk.alsato.tanzanit.model3.EventList;

/**
 * Reads TaraFileData rows from JSON.
 */
public class TaraFileDataJsonParser extends SyncResponse {
    
    /** TaraFileData list. */
    public EventList taraFileDataList = new EventList();

    /**
     * Create instance of TaraFileDataJsonParser.
     */
    public TaraFileDataJsonParser() {
        super();
    }

    /**
     * Create TaraFileData.
     * @param json JSONObject.
     */
    public static Event parseTaraFileData(JSONObject json) {
        Event TaraFileData = new Event();
        JSONArray names = json.names();
        // Keys are matched ignoring case, and keys not listed below are ignored.
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i); 
            // A JSON null skips the key, so the field keeps the default from new Event().
            if (key == null || json.isNull(key)) {
                continue;
            }
            if (key.equalsIgnoreCase("RowId")) {
            	// optInt yields 0 when the value cannot be read as a number.
            	TaraFileData.eventId = json.optInt(key);
            } else if (key.equalsIgnoreCase("TaraId")) {
            	TaraFileData.kindCode = json.optInt(key);
            } else if (key.equalsIgnoreCase("FileDataId")) {
            	TaraFileData.level = json.optInt(key);
            } else if (key.equalsIgnoreCase("Position")) {
            	TaraFileData.source  = json.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
            	// JSON dates go through parseMsDateAlt, not the pattern the DAOs use for table
            	// columns.
            	TaraFileData.started = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
            	// ModiTime is parsed but not kept
            	TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("Extension")) {
            	TaraFileData.message = json.optString(key);
            } else if (key.equalsIgnoreCase("ServerTime")) {
            	TaraFileData.ended = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("FileDataBase64")) {
            	// FileDataBase64 is kept only in detail.
            	TaraFileData.detail = json.optString(key);
            }
        }
        // An object that fails isValid yields null.
        if (!TaraFileData.isValid()) {
            TaraFileData = null;
        }
        return TaraFileData;
    }

    /**
     * Parse JSONObject response and extract Data rows.
     * 
     * @param json JSONObject.
     */
    @Override
    public void parseItem(JSONObject json) {
    	Event TaraFileData = parseTaraFileData(json);
        // Objects that fail isValid are dropped without notice.
        if (TaraFileData != null) {
            taraFileDataList.add(TaraFileData);
        }
    }

}
