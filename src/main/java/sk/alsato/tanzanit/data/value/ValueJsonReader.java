/*
 * Parses synced value objects into Event items and keeps in values the ones that pass isValid.
 * Keys are matched without regard to case: LVal1 fills count, IVal1 fills kind and DVal1 fills
 * date.
 */
package sk.alsato.tanzanit.data.value;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model7.Event;
import sk.alsato.tanzanit.model7.EventList;

public class ValueJsonReader extends SyncResponse {
    public EventList values = new EventList();

    public ValueJsonReader() {
        super();
    }

    @Override
    public void parseItem(JSONObject value) {
        Event item = parseValue(value);
        if (item != null) {
            values.add(item);
        }
    }

    public static Event parseValue(JSONObject value) {
        Event item = new Event();
        JSONArray names = value.names();
        // names() returns null for an object with no keys. The guard then passes an empty Event to
        // isValid.
        if (names != null) {
            for (int n = 0; n < names.length(); n++) {
                String propName = names.optString(n);
                // JSON null values are skipped, leaving that Event field at its default.
                if (propName == null || value.isNull(propName)) {
                    continue;
                }
                if (propName.equalsIgnoreCase("LVal1")) {
                    item.count = value.optInt(propName);
                } else if (propName.equalsIgnoreCase("IVal1")) {
                    item.kind = value.optInt(propName);
                } else if (propName.equalsIgnoreCase("SVal1")) {
                    // read but not stored
                    value.optString(propName);
                } else if (propName.equalsIgnoreCase("DVal1")) {
                    item.date = TextUtil.parseMsDateAlt(value.optString(propName));
                }
            }
        }

        // parseItem adds only non-null results to values.
        return !item.isValid() ? null : item;
    }
}
