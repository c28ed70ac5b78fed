/*
 * Parses event-type records from JSON into PersonRecord models. Each item handed to parseItem is
 * added to types unless parseType returns null for an inactive record.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.PersonRecord;
import sk.alsato.tanzanit.model.calendar.PersonRecordList;

public class EventTypeJson extends SyncResponse {

    public PersonRecordList types = new PersonRecordList();

    @Override
    public void parseItem(JSONObject item) {
        PersonRecord model = parseType(item);
        if (model != null) {
            types.add(model);
        }
    }

    /**
     * Keys match case-insensitively and null values are skipped. TypeId fills personId, RegTime
     * fills createdDate and ServerTime fills modifiedDate, matching the columns EventTypeDao
     * writes from those fields.
     */
    public static PersonRecord parseType(JSONObject item) {
        PersonRecord model = new PersonRecord();
        String name, item2;
        JSONArray names = item.names();
        int count = names.length(), n;
        for (n = 0; n < count; n++) {
            name = names.optString(n);
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("TypeId")) {
                    model.personId = item.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    item2 = item.optString(name);
                    model.createdDate = TextUtil.parseMsDateAlt(item2);
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    // Parsed but not stored
                    item2 = item.optString(name);
                    TextUtil.parseMsDateAlt(item2);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    item2 = item.optString(name);
                    model.modifiedDate = TextUtil.parseMsDateAlt(item2);
                }
            }
        }
        if (!model.isActive()) {
            model = null;
        }
        return model;
    }

}
