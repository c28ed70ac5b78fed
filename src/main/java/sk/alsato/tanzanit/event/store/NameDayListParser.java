/*
 * Turns server JSON objects into Reminder records that hold name days. parseNameDay maps NameDayId
 * to id, Name to text, Date to remindAt, RegTime to createdDate and ServerTime to dueDate. These
 * are the same fields NameDayDao writes to its columns. parseItem appends each valid result to
 * nameDays.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.Reminder;
import sk.alsato.tanzanit.model.calendar.OccurrenceList;

/**
 * Parsovanie response zoznamu menín
 */
public class NameDayListParser extends SyncResponse {
    /**
     * Zoznam
     */
    public OccurrenceList nameDays;

    public NameDayListParser() {
        super();
        // The list is made once per parser, so every item parsed by this instance accumulates in
        // it.
        nameDays = new OccurrenceList();
    }

    /**
     * @param obj Obsah elementu meniny
     * @return Vrati objekt dna alebo null
     */
    public static Reminder parseNameDay(JSONObject obj) {
        Reminder item = new Reminder();
        JSONArray names = obj.names();
        String key;
        for (int i = 0; i < names.length(); i++) {
            key = names.optString(i);
            // Null or absent values are skipped and leave the Reminder default; key names compare
            // case-insensitively.
            if (key == null || obj.isNull(key)) continue;
            if (key.equalsIgnoreCase("NameDayId"))
                item.id = obj.optInt(key);
            else if (key.equalsIgnoreCase("Name"))
                item.text = obj.optString(key);
            else if (key.equalsIgnoreCase("Date"))
                item.remindAt = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("RegTime"))
                item.createdDate = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ModiTime"))
                TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ServerTime"))
                item.dueDate = TextUtil.parseMsDateAlt(obj.optString(key));
        }
        // Reminder.isValid decides; an invalid item returns null, and parseItem then drops it.
        if (!item.isValid())
            return null; // Neplatný záznam
        return item;
    }

    /**
     * Rozbor elementu na zozname dní meniny
     *
     * @param obj obsah elementu
     */
    @Override
    public void parseItem(JSONObject obj) {
        Reminder item = parseNameDay(obj);
        if (item != null)
            nameDays.add(item);
    }
}
