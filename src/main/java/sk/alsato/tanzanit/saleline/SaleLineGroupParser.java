package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Shift;
import sk.alsato.tanzanit.schedule.ShiftList;

/**
 * Parser for sale line group records.
 */
public class SaleLineGroupParser extends SyncResponse {

    public ShiftList groups;

    @Override
    public void parseItem(JSONObject item) {
        Shift t = parseGroup(item);
        // Records that fail isValid are dropped without notice.
        if (t != null)
            groups.add(t);
    }

    /**
     * Creates an Shift object from JSONObject.
     *
     * @param item the JSONObject with the values
     * @return the new Shift object, or null if it is not valid
     */
    public static Shift parseGroup(JSONObject item) {
        Shift t = new Shift();
        JSONArray names = item.names();
        for (int j = 0; j < names.length(); ++j ) {
            String name = names.optString(j);
            // Null-valued keys are skipped and keep the field default, and unknown keys are
            // ignored. Case is ignored, so if two keys differ only in case the later one wins.
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("SaleLineId")) {
                    // Matches SaleLineGroupDao binding: id is SaleLineId and refId is
                    // GroupId. optInt gives 0 for non-numeric values.
                    t.id = item.optInt(name);
                } else if (name.equalsIgnoreCase("GroupId")) {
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

    public SaleLineGroupParser() {
        super();
        groups = new ShiftList();
    }

}
