/*
 * Turns server JSON objects into Visit records for a sync response. parseInterval copies the
 * recognised keys onto a new Visit and keeps it only if isValid passes. The parseItem override
 * appends each kept Visit to the public intervals list, so the list grows with every call.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.Visit;
import sk.alsato.tanzanit.model.calendar.VisitList;

/**
 * Parsovanie response zoznamu intervalov
 */
public class IntervalListParser extends SyncResponse {
    /**
     * Collects every valid Visit passed through parseItem; it is created once per parser and never
     * cleared here.
     */
    public VisitList intervals = new VisitList();

    /**
     * Parsing intervalu
     *
     * @param obj obsah elementu
     * @return Vráti objekt pri úspešnom parsovaní / null pri chybe
     */
    public static Visit parseInterval(JSONObject obj) {
        Visit interval = new Visit();
        // obj must have at least one key, because org.json returns null from names() for an empty
        // object.
        JSONArray names = obj.names();
        String key;
        for (int i = 0; i < names.length(); i++) {
            key = names.optString(i);
            // A key with a null or missing value is skipped, so the Visit keeps its default; keys
            // compare case-insensitively, and unlisted keys are ignored.
            if (key == null || obj.isNull(key)) continue;
            if (key.equalsIgnoreCase("IntervalId"))
                interval.id = obj.optInt(key);
            else if (key.equalsIgnoreCase("Name"))
                interval.name = obj.optString(key);
            else if (key.equalsIgnoreCase("Offset"))
                interval.offset = obj.optDouble(key);
            else if (key.equalsIgnoreCase("Value"))
                interval.value = obj.optDouble(key);
            else if (key.equalsIgnoreCase("RegTime"))
                interval.regTime = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ModiTime"))
                TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ServerTime"))
                interval.serverTime = TextUtil.parseMsDateAlt(obj.optString(key));
        }
        // Visit.isValid decides whether the record is kept; callers must handle the null result.
        if (!interval.isValid())
            return null; // Neplatný záznam
        return interval;
    }


    /**
     * Rozbor elementu
     *
     * @param obj obsah elementu
     */
    @Override
    public void parseItem(JSONObject obj) {
        // Invalid objects are dropped here, so intervals holds only records that passed
        // parseInterval.
        Visit interval = parseInterval(obj);
        if (interval != null) {
            intervals.add(interval);
        }
    }
}
