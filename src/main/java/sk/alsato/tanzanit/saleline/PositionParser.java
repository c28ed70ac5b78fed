/*
 * Parses sync JSON into Event records describing work positions, keeping only those that pass
 * Event.isValid. The field mapping mirrors the bind order of PositionDao: PositionId to id,
 * SaleLineId to number, JobPositionId to time, Name to code, State to flag, RegTime to dateFrom
 * and ServerTime to dateTo.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Event;
import sk.alsato.tanzanit.schedule.EventList;

public class PositionParser extends SyncResponse {
    public EventList records = new EventList();

    @Override
    public void parseItem(JSONObject object) {
        Event rec = parse(object);
        if (rec != null) records.add(rec);
    }

    public static Event parse(JSONObject json) {
        Event rec = new Event();

        JSONArray names = json.names();
        String field = null;
        for (int i = 0; i < names.length(); i++) {
            field = names.optString(i);
            // Null JSON values are skipped, so those fields keep the defaults of a new Event.
            // Because key matching ignores case, a later key differing only in case overwrites an
            // earlier one.
            if (field == null || json.isNull(field)) continue;

            // This mapping must mirror PositionDao: PositionId to id, SaleLineId to
            // number, JobPositionId to priority, State to capacity.
            if (field.equalsIgnoreCase("PositionId")) {
                rec.id = json.optInt(field);
            } else if (field.equalsIgnoreCase("SaleLineId")) {
                rec.number = json.optInt(field);
            } else if (field.equalsIgnoreCase("JobPositionId")) {
                rec.time = json.optInt(field);
            } else if (field.equalsIgnoreCase("Name")) {
                // The name is kept as received. No NameASCII key is read here, because PositionDao
                // derives that column from the name when writing.
                rec.code = json.optString(field);
            } else if (field.equalsIgnoreCase("RegTime")) {
                rec.dateFrom = TextUtil.parseMsDate(json.optString(field));
            } else if (field.equalsIgnoreCase("ModiTime")) {
                TextUtil.parseMsDate(json.optString(field));
            } else if (field.equalsIgnoreCase("State")) {
                rec.flag = json.optInt(field);
            } else if (field.equalsIgnoreCase("ServerTime")) {
                rec.dateTo = TextUtil.parseMsDate(json.optString(field));
            }
        }
        // A null return tells parseItem to drop the object.
        return (!rec.isValid()) ? null : rec;
    }

}
