/*
 * Converts calendar events between server JSON and CalendarEvent objects, including their
 * registrations, persons, users and linked call, each handled by its own JSON helper. parseEvent
 * maps one object, toJson writes one back as text, and parseItem gathers the parsed events into
 * events. toJson always writes ids, times, user and state, and adds the other fields only when
 * they hold a value.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;

public class EventJson extends sk.alsato.tanzanit.base.SyncResponse {
    public sk.alsato.tanzanit.model.calendar.CalendarEventList events = new sk.alsato.tanzanit.model.calendar.CalendarEventList();

    /**
     * Keys match case-insensitively, and null values and unknown keys are skipped. TimeFrom is
     * read into date and TimeTo into timeTo, and toJson writes them back the same way.
     * ServerTime stays as the raw string, so it goes back to the server unchanged. Declared to
     * throw because getJSONArray and getJSONObject throw when a nested value has the wrong type.
     * An EventCall that fails validation leaves slot null.
     */
    public static sk.alsato.tanzanit.model.calendar.CalendarEvent parseEvent(JSONObject json) throws JSONException {
        sk.alsato.tanzanit.model.calendar.CalendarEvent event = new sk.alsato.tanzanit.model.calendar.CalendarEvent();
        JSONArray names = json.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name == null || json.isNull(name)) continue;
            // optInt yields 0 when a value cannot be read as a number, so a malformed EventId
            // looks the same as a missing one.
            if (name.equalsIgnoreCase("EventId"))
                event.id = json.optInt(name);
            else if (name.equalsIgnoreCase("TypeId"))
                event.type = json.optInt(name);
            else if (name.equalsIgnoreCase("Name"))
                event.name = json.optString(name);
            else if (name.equalsIgnoreCase("TimeFrom"))
                event.date = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("TimeTo"))
                event.timeTo = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("Street"))
                event.street = json.optString(name);
            else if (name.equalsIgnoreCase("StreetNumber"))
                event.streetNumber = json.optString(name);
            else if (name.equalsIgnoreCase("Country"))
                event.country = json.optString(name);
            else if (name.equalsIgnoreCase("City"))
                event.city = json.optString(name);
            else if (name.equalsIgnoreCase("Zip"))
                event.zip = json.optString(name);
            else if (name.equalsIgnoreCase("AddressId"))
                event.addressId = json.optInt(name);
            else if (name.equalsIgnoreCase("Latitude"))
                event.latitude = json.optDouble(name);
            else if (name.equalsIgnoreCase("Longitude"))
                event.longitude = json.optDouble(name);
            else if (name.equalsIgnoreCase("Note"))
                event.note = json.optString(name);
            else if (name.equalsIgnoreCase("UserId"))
                event.userId = json.optInt(name);
            else if (name.equalsIgnoreCase("RegTime"))
                event.regTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                event.modiTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("State"))
                event.state = json.optInt(name);
            else if (name.equalsIgnoreCase("StateUser"))
                event.stateUser = json.optInt(name);
            else if (name.equalsIgnoreCase("ServerTime"))
                event.serverTime = json.optString(name);
            else if (name.equalsIgnoreCase("CanSave"))
                event.canSave = json.optInt(name);
            else if (name.equalsIgnoreCase("EventRegisters"))
                event.registers = EventRegistrationJson.parseRegistrations(json.getJSONArray(name));
            else if (name.equalsIgnoreCase("EventPersons"))
                event.persons = EventPersonJson.fromJsonArray(json.getJSONArray(name));
            else if (name.equalsIgnoreCase("EventUsers"))
                event.users = EventUserJson.listFromJson(json.getJSONArray(name));
            else if (name.equalsIgnoreCase("EventCall"))
                event.slot = CallJson.parseCall(json.getJSONObject(name));
        }
        // An event that fails isPersisted() comes back as null, and parseItem then skips it.
        return event.isPersisted() ? event : null;
    }

    /**
     * Returns text rather than a JSONObject, unlike CallJson.toJson. StateUser, CanSave and
     * ModiTime are read by parseEvent but not written here, apart from modiTime as the ServerTime
     * fallback.
     */
    public static String toJson(sk.alsato.tanzanit.model.calendar.CalendarEvent event) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("EventId", event.id);
        json.put("TypeId", event.type);
        // Name and the address text fields are omitted when empty, so an empty string and null
        // look the same to the server.
        if (!TextUtil.isEmpty(event.name))
            json.put("Name", event.name); //optional
        json.put("TimeFrom", TextUtil.formatMsDateAlt(event.date));
        json.put("TimeTo", TextUtil.formatMsDateAlt(event.timeTo));
        // UserId and State are always written, 0 included, unlike AddressId below.
        json.put("UserId", event.userId);
        json.put("State", event.state);

        //optional
        if (event.regTime != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(event.regTime));

        // falls back to the modification time when no server time is known
        json.put("ServerTime", TextUtil.isEmpty(event.serverTime) ? TextUtil.formatMsDateAlt(event.modiTime) : event.serverTime);
        if (!TextUtil.isEmpty(event.street))
            json.put("Street", event.street); //optional
        if (!TextUtil.isEmpty(event.streetNumber))
            json.put("StreetNumber", event.streetNumber); //optional
        if (!TextUtil.isEmpty(event.country))
            json.put("Country", event.country); //optional
        if (!TextUtil.isEmpty(event.city))
            json.put("City", event.city); //optional
        if (!TextUtil.isEmpty(event.zip))
            json.put("Zip", event.zip); //optional
        // A zero AddressId, Latitude or Longitude counts as unset and is omitted, so a coordinate
        // of exactly 0.0 is not sent.
        if (event.addressId != 0)
            json.put("AddressId", event.addressId); //optional
        if (event.latitude != 0.0)
            json.put("Latitude", event.latitude); //optional
        if (event.longitude != 0.0)
            json.put("Longitude", event.longitude); //optional
        if (!TextUtil.isEmpty(event.note))
            json.put("Note", event.note); //optional

        // Each list is written only when it has items, so an empty list and a null list both leave
        // the key out, and parseEvent then does not touch that field.
        if (event.registers != null && event.registers.size() > 0)
            json.put("EventRegisters", EventRegistrationJson.toJsonArray(event.registers));

        if (event.persons != null && event.persons.size() > 0)
            json.put("EventPersons", EventPersonJson.toJsonArray(event.persons));

        if (event.users != null && event.users.size() > 0)
            json.put("EventUsers", EventUserJson.listToJson(event.users));

        // The nested call goes through CallJson.toJson, so its ModiTime follows that method's
        // serverTime-first rule.
        if (event.slot != null)
            json.put("EventCall", CallJson.toJson(event.slot)); //optional

        return json.toString();
    }

    @Override
    public void parseItem(JSONObject json) throws JSONException {
        sk.alsato.tanzanit.model.calendar.CalendarEvent event = parseEvent(json);
        if (event != null)
            events.add(event);
    }
}
