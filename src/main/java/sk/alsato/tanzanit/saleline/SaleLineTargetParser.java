package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Reservation;
import sk.alsato.tanzanit.schedule.ReservationList;

/**
 * Parser for sale line target records.
 */
public class SaleLineTargetParser extends SyncResponse {

    public ReservationList targets;

    @Override
    public void parseItem(JSONObject item) {
        Reservation t = parseTarget(item);
        // Records that fail isValid are dropped without notice.
        if (t != null)
            targets.add(t);
    }

    /**
     * Creates an Reservation object from JSONObject.
     *
     * @param item the JSONObject with the values
     * @return the new Reservation object, or null if it is not valid
     */
    public static Reservation parseTarget(JSONObject item) {
        Reservation t = new Reservation();
        JSONArray names = item.names();
        for (int j = 0; j < names.length(); ++j ) {
            String name = names.optString(j);
            // Keys with null values are skipped and keep the field default, and unknown keys are
            // ignored. Matching ignores case, so if two keys differ only in case the later one
            // wins.
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("SaleLineId")) {
                    // This mapping must stay in step with SaleLineTargetDao binding: id is
                    // SaleLineId, totalNumber is TargetId, startDate is RegTime and endDate is
                    // ServerTime.
                    t.id = item.optInt(name);
                } else if (name.equalsIgnoreCase("TargetId")) {
                    t.totalNumber = item.optInt(name);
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

    public SaleLineTargetParser() {
        super();
        targets = new ReservationList();
    }

}
