package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Session;
import sk.alsato.tanzanit.schedule.SessionList;

/**
 * Parser for sale line multimedia records.
 */
public class SaleLineMultimediaParser extends SyncResponse {

    public SessionList multimedia;

    @Override
    public void parseItem(JSONObject item) {
        Session t = parseMultimedia(item);
        // Records that fail isValid are dropped without notice.
        if (t != null)
            multimedia.add(t);
    }

    /**
     * Creates an Session object from JSONObject.
     *
     * @param item the JSONObject with the values
     * @return the new Session object, or null if it is not valid
     */
    public static Session parseMultimedia(JSONObject item) {
        Session t = new Session();
        JSONArray names = item.names();
        for (int j = 0; j < names.length(); ++j ) {
            String name = names.optString(j);
            // Null-valued keys are skipped and keep the field default, and unknown keys are
            // ignored. Case is ignored, so if two keys differ only in case the later one wins.
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("SaleLineId")) {
                    // Matches SaleLineMultimediaDao binding: id is SaleLineId and refId
                    // is MultimediaId. optInt gives 0 for non-numeric values.
                    t.id = item.optInt(name);
                } else if (name.equalsIgnoreCase("MultimediaId")) {
                    t.refId = item.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    t.dateFrom = TextUtil.parseMsDateAlt(item.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    // parsed but not kept
                    TextUtil.parseMsDateAlt(item.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    t.dateTo = TextUtil.parseMsDateAlt(item.optString(name));
                }
            }
        }
        if (!t.isValid()) return null;
        return t;
    }

    public SaleLineMultimediaParser() {
        super();
        multimedia = new SessionList();
    }

}
