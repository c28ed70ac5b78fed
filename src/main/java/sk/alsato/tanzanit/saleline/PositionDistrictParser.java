/*
 * Turns each JSON object of a sync response into a Lease describing one position-district link,
 * and collects the valid ones in records. parseItem delegates to the static parse and adds the
 * result only when it is non-null, so rejected objects are dropped without notice.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Lease;
import sk.alsato.tanzanit.schedule.LeaseList;

public class PositionDistrictParser extends SyncResponse {
    public LeaseList records = new LeaseList();

    @Override
    public void parseItem(JSONObject object) {
        Lease rec = parse(object);
        if (rec != null) records.add(rec);
    }

    /**
     * Keys match case-insensitively, unknown keys are ignored, and null values leave the field at
     * its default. PositionId goes to id and DistrictId to totalNumber, matching the DAO binds.
     */
    public static Lease parse(JSONObject json) {
        Lease rec = new Lease();

        JSONArray names = json.names();
        String field = null;
        for (int i = 0; i < names.length(); i++) {
            // Matching ignores case, so "positionid" and "PositionId" reach the same branch. If
            // both spellings appear, the one read later wins.
            field = names.optString(i);
            // Keys whose JSON value is null are skipped, leaving that field at the default of a
            // new Lease.
            if (field == null || json.isNull(field)) continue;

            if (field.equalsIgnoreCase("PositionId")) {
                rec.id = json.optInt(field);
            } else if (field.equalsIgnoreCase("DistrictId")) {
                rec.totalNumber = json.optInt(field);
            } else if (field.equalsIgnoreCase("RegTime")) {
                rec.dateFrom = TextUtil.parseMsDate(json.optString(field));
            } else if (field.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDate(json.optString(field));
            } else if (field.equalsIgnoreCase("ServerTime")) {
                rec.dateTo = TextUtil.parseMsDate(json.optString(field));
            }
        }
        // A null return is how parseItem knows to drop an object that Lease.isValid rejects.
        return (!rec.isValid()) ? null : rec;
    }

}
