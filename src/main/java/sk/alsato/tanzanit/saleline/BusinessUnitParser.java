/*
 * Builds a Visit from one JSON sync object using the same field mapping that BusinessUnitDao binds
 * back. BusinessUnitId goes to half, Name to code, State to id, RegTime to dateFrom and ServerTime
 * to dateTo. parseItem keeps each Visit that passes isValid in businessUnits and drops the rest
 * without error.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Visit;
import sk.alsato.tanzanit.schedule.VisitList;

public class BusinessUnitParser extends SyncResponse {

    public VisitList businessUnits = new VisitList();

    public BusinessUnitParser() {
    }

    public static Visit parse(JSONObject o) {
        Visit res = new Visit();
        JSONArray names = o.names();
        for (int k = 0; k < names.length(); k++) {
            String name = names.optString(k);
            // Key matching ignores case, and a JSON null value is skipped so the field keeps its
            // default. Keys that match no branch are ignored.
            if ((name == null) || (o.isNull(name))) continue;
            if (name.equalsIgnoreCase("BusinessUnitId")) {
                res.half = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("Name")) {
                res.code = o.optString(name);
            }
            else if (name.equalsIgnoreCase("RegTime")) {
                res.dateFrom = TextUtil.parseMsDateAlt(o.optString(name));
            }
            else if (name.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDateAlt(o.optString(name));
            }
            else if (name.equalsIgnoreCase("State")) {
                // org.json's optInt yields 0 when the State value cannot be read as a number.
                res.id = o.optInt(name);
            }
            else if (name.equalsIgnoreCase("ServerTime")) {
                res.dateTo = TextUtil.parseMsDateAlt(o.optString(name));
            }
        }
        return res.isValid() ? res : null;
    }

    @Override
    public void parseItem(JSONObject o) {
        Visit visit = parse(o);
        if (visit != null) businessUnits.add(visit);
    }
}
