package sk.alsato.tanzanit.dao;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model3.Visit;
import sk.alsato.tanzanit.model3.VisitList;

/**
 * Reads TaraRegister rows from JSON.
 */
public class TaraRegisterJsonParser extends SyncResponse {
    
    /** TaraRegister list. */
    public VisitList taraRegisterList = new VisitList();

    /**
     * Create instance of TaraRegisterJsonParser.
     */
    public TaraRegisterJsonParser() {
        super();
    }

    /**
     * Create TaraRegister.
     * @param json JSONObject.
     */
    public static Visit parseTaraRegister(JSONObject json) {
        Visit tara = new Visit();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i); 
            // A missing key or a JSON null leaves the Visit field at its default.
            if ((key == null) || json.isNull(key)) {
                continue;
            }
            if (key.equalsIgnoreCase("TaraId")) {
            	// visitId and duration are the values TaraRegisterDao binds as TaraId and
            	// RegisterId, the update key.
            	tara.visitId = json.optInt(key);
            } else if (key.equalsIgnoreCase("RegisterId")) {
            	tara.duration = json.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
            	// Dates go through parseMsDateAlt; an unreadable date leaves whatever that method
            	// returns.
            	tara.arrived = TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
            	// ModiTime is parsed but not kept
            	TextUtil.parseMsDateAlt(json.optString(key));
            } else if (key.equalsIgnoreCase("ServerTime")) {
            	tara.left = TextUtil.parseMsDateAlt(json.optString(key));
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
     * @param json JSONObject.
     */
    @Override
    public void parseItem(JSONObject json) {
        // extract data
        Visit taraRegister = parseTaraRegister(json);
        // Objects that fail isValid are dropped without notice.
        if (taraRegister != null) {
            taraRegisterList.add(taraRegister);
        }
    }

}
