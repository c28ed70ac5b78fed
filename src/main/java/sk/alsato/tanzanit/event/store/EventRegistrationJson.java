/*
 * Converts event-to-register links between JSON and EventLink models for synchronisation.
 * parseRegistration reads one object and returns null for an inactive link. parseItem collects the
 * non-null results in registrations, and parseRegistrations does the same for a whole array.
 * toJson and toJsonArray build the outgoing form.
 */
package sk.alsato.tanzanit.event.store;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.EventLink;
import sk.alsato.tanzanit.model.calendar.EventLinkCollection;

public class EventRegistrationJson extends SyncResponse {

    public EventLinkCollection registrations = new EventLinkCollection();

    @Override
    public void parseItem(JSONObject item) {
        EventLink model = parseRegistration(item);
        if (model != null) {
            registrations.add(model);
        }
    }

    /**
     * Keys match case-insensitively and JSON null values are skipped, so an absent or null field
     * keeps the model default; unknown keys are ignored. RegTime, ModiTime and ServerTime fill
     * createdDate, modifiedDate and deletedDate in that order.
     */
    public static EventLink parseRegistration(JSONObject item) {
        EventLink model = new EventLink();
        String name, item2;
        JSONArray names = item.names();
        int count = names.length(), n;
        for (n = 0; n < count; n++) {
            name = names.optString(n);
            if (name != null && !item.isNull(name)) {
                if (name.equalsIgnoreCase("EventId")) {
                    model.eventId = item.optInt(name);
                } else if (name.equalsIgnoreCase("RegisterId")) {
                    model.registerId = item.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    item2 = item.optString(name);
                    model.createdDate = TextUtil.parseMsDateAlt(item2);
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    item2 = item.optString(name);
                    model.modifiedDate = TextUtil.parseMsDateAlt(item2);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    item2 = item.optString(name);
                    model.deletedDate = TextUtil.parseMsDateAlt(item2);
                }
            }
        }
        if (!model.isActive()) {
            model = null;
        }
        return model;
    }


    /**
     * Sends the key pair, RegTime only when createdDate is set, and ModiTime, but never
     * ServerTime. ModiTime takes deletedDate when present and otherwise modifiedDate, so a link
     * parsed with a ServerTime sends that value back as ModiTime.
     */
    public static JSONObject toJson(EventLink model) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("EventId", model.eventId);
        json.put("RegisterId", model.registerId);
        if (model.createdDate != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(model.createdDate));
        }
        Date timestamp = (model.deletedDate != null ? model.deletedDate : model.modifiedDate);
        json.put("ModiTime", TextUtil.formatMsDateAlt(timestamp));
        return json;
    }

    /**
     * getJSONObject throws JSONException for an element that is not an object, ending the whole
     * parse. Inactive entries are left out, so the result can be shorter than the array.
     */
    public static EventLinkCollection parseRegistrations(JSONArray objects) throws JSONException {
        EventLinkCollection collection = new EventLinkCollection();
        int count = objects.length(), n;
        EventLink model;
        JSONObject item;
        for (n = 0; n < count; n++) {
            item = objects.getJSONObject(n);
            model = parseRegistration(item);
            if (model != null) {
                collection.add(model);
            }
        }
        return collection;
    }

    public static JSONArray toJsonArray(EventLinkCollection collection) throws JSONException {
        JSONArray array = new JSONArray();
        JSONObject json;
        // Produces one object per model, in the collection's iteration order.
        for (EventLink model : collection) {
            json = toJson(model);
            array.put(json);
        }
        return array;
    }

}
