package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.Trip;
import sk.alsato.tanzanit.model.calendar.TripList;

/**
 * Collects trips from a sync response. parseItem drops items that fail isValid.
 */
public class CalendarJsonParser extends SyncResponse {
    public TripList trips = new TripList();

    /**
     * Keys match regardless of case. JSON null values and unknown keys are skipped, leaving
     * defaults. DayStartHour and DayCountHour are read as doubles into amount and rate.
     */
    public static Trip parseCalendar(JSONObject json) {
        Trip item = new Trip();

        JSONArray names = json.names();
        // names() gives null for an empty object, which is dropped like an invalid item
        if (names == null) {
            return null;
        }
        for (int n = 0; n < names.length(); n++) {
            String name = (names.optString(n));
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("CalendarId")) {
                    item.id = json.optInt(name);
                } else if (name.equalsIgnoreCase("DayStartHour")) {
                    item.amount = json.optDouble(name);
                } else if (name.equalsIgnoreCase("DayCountHour")) {
                    item.rate = json.optDouble(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    item.startDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    // the modification time is parsed but not kept
                    TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    item.endDate = TextUtil.parseMsDateAlt(json.optString(name));
                }
            }
        }

        // an item that fails validation yields null
        if (!item.isValid()) {
            item = null;
        }

        return item;
    }

    @Override
    public void parseItem(JSONObject json) {
        Trip item = parseCalendar(json);
        if (item != null) {
            trips.add(item);
        }
    }
}
