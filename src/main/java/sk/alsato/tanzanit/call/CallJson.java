/*
 * Converts call records between the sync service's JSON form and the Call model, in both
 * directions. SyncResponse hands each incoming item to parseItem, which runs parseCall and
 * collects the calls it keeps in calls. parseCall maps each known key to a Call field and passes
 * nested objects and arrays to the sibling parsers in this package. toJson writes the same keys
 * back for one Call, leaves out empty or unset values, and returns the text. Keys and fields are
 * paired exactly as listed here, so a change on the parse side must be matched on the write side.
 */
package sk.alsato.tanzanit.call;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.Call;
import sk.alsato.tanzanit.model2.CallList;

public class CallJson extends SyncResponse {
    /**
     * Collects every call kept by parseItem for one response; nothing here clears it, so reusing
     * an instance appends to earlier results.
     */
    public CallList calls = new CallList();

    @Override
    public void parseItem(JSONObject json) throws org.json.JSONException {
        // parseCall returns null for calls whose isActive() is false, and those are dropped here
        // rather than added.
        final Call entity = parseCall(json);
        if (entity != null) {
            calls.add(entity);
        }
    }

    public static Call parseCall(JSONObject json) throws org.json.JSONException {
        final Call call = new Call();
        // The loop walks only the keys actually present, so a missing key leaves its Call field at
        // whatever value the new Call starts with.
        final JSONArray fields = json.names();

        for (int i = 0; i < fields.length(); i++) {
            final String name = fields.optString(i);
            // Keys holding JSON null are skipped, so {"CallId":12,"Latitude":null} sets id to 12
            // and leaves latitude untouched.
            if (name == null || json.isNull(name)) {
                continue;
            }

            // Matching ignores case, so "callid" also sets id, and unknown keys fall through every
            // branch unused; if two keys differ only in case, the one iterated last wins.
            if (name.equalsIgnoreCase("CallId")) {
                // optInt yields 0 when the value is not a number, so a non-numeric CallId gives id
                // 0.
                call.id = json.optInt(name);
            } else if (name.equalsIgnoreCase("TypeId")) {
                call.ownerId = json.optInt(name);
            } else if (name.equalsIgnoreCase("Description")) {
                call.title = json.optString(name);
            } else if (name.equalsIgnoreCase("PositionId")) {
                call.kind = json.optInt(name);
            } else if (name.equalsIgnoreCase("UserId")) {
                call.priority = json.optInt(name);
            } else if (name.equalsIgnoreCase("DoubleCallId")) {
                call.duration = json.optInt(name);
            } else if (name.equalsIgnoreCase("TimeFrom")) {
                // Dates arrive as strings and go through TextUtil.parseMsDateAlt; toJson writes
                // them back with formatMsDateAlt.
                call.startDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("TimeTo")) {
                call.endDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("LastTime")) {
                call.createdDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("Latitude")) {
                call.latitude = json.optDouble(name);
            } else if (name.equalsIgnoreCase("Longitude")) {
                call.longitude = json.optDouble(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                call.reminderDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                call.lastSeenDate = TextUtil.parseMsDateAlt(json.optString(name));
            } else if (name.equalsIgnoreCase("State")) {
                call.state = json.optInt(name);
            } else if (name.equalsIgnoreCase("StateUser")) {
                call.result = json.optInt(name);
            } else if (name.equalsIgnoreCase("ServerTime")) {
                // This value is kept as text in location, not parsed as a date; toJson writes it
                // back unchanged when it is not empty.
                call.location = json.optString(name);
            } else if (name.equalsIgnoreCase("CanSave")) {
                call.direction = json.optInt(name);
            } else if (name.equalsIgnoreCase("Register")) {
                // getJSONObject throws JSONException when Register is not an object, which aborts
                // the whole call; the list keys below use optJSONArray and pass null for a value
                // that is not an array.
                call.contact = CallRegisterJsonParser.fromJson(json.getJSONObject(name));
            } else if (name.equalsIgnoreCase("Person")) {
                call.owner = CallPersonSync.parseCallPerson(json.getJSONObject(name));
            } else if (name.equalsIgnoreCase("Sections")) {
                call.persons = CallSectionJson.parseSectionArray(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Products")) {
                call.links = CallProductJson.fromJsonArray(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("StockProducts")) {
                call.notes = CallStockProductJson.listFromJson(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Orders")) {
                call.events = CallOrderSync.parseList(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Taras")) {
                call.tags = CallJsonConverter.parseList(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Promos")) {
                call.alarms = CallPromoJson.parseCallPromoList(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Multimedias")) {
                call.files = MultimediaSyncHandler.parseMultimediaList(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Surveys")) {
                call.items = SurveyJson.parseSurveys(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("Samples")) {
                call.history = CallSampleJson.parseSampleArray(json.optJSONArray(name));
            } else if (name.equalsIgnoreCase("PromoViews")) {
                call.tasks = PromoViewJsonParser.listFromJson(json.optJSONArray(name));
            }
        }

        return call.isActive() ? call : null;
    }

    public static String toJson(Call call) throws IOException, org.json.JSONException {
        // CallId, TypeId, PositionId, UserId and State are always written, and every other key
        // only when it holds a value. No StateUser, CanSave or ModiTime key is written.
        final JSONObject json = new JSONObject();

        json.put("CallId", call.id);
        json.put("TypeId", call.ownerId);

        if (!TextUtil.isEmpty(call.title)) {
            json.put("Description", call.title);
        }
        json.put("PositionId", call.kind);
        json.put("UserId", call.priority);
        // A duration of 0 or less leaves DoubleCallId out: duration 0 writes no key, while 3
        // writes "DoubleCallId":3.
        if (call.duration > 0) {
            json.put("DoubleCallId", call.duration);
        }
        if (call.startDate != null) {
            json.put("TimeFrom", TextUtil.formatMsDateAlt(call.startDate));
        }
        if (call.endDate != null) {
            json.put("TimeTo", TextUtil.formatMsDateAlt(call.endDate));
        }
        if (call.createdDate != null) {
            json.put("LastTime", TextUtil.formatMsDateAlt(call.createdDate));
        }
        // Zero and NaN are both treated as no coordinate and left out; NaN is what optDouble gives
        // parseCall for a non-numeric value.
        if (call.latitude != 0.0 && !Double.isNaN(call.latitude)) {
            json.put("Latitude", call.latitude);
        }
        if (call.longitude != 0.0 && !Double.isNaN(call.longitude)) {
            json.put("Longitude", call.longitude);
        }
        if (call.reminderDate != null) {
            json.put("RegTime", TextUtil.formatMsDateAlt(call.reminderDate));
        }
        json.put("State", call.state);

        // location takes priority, and lastSeenDate is formatted into ServerTime only when
        // location is empty, so that one key can come from either field.
        if (!TextUtil.isEmpty(call.location)) {
            json.put("ServerTime", call.location);
        } else if (call.lastSeenDate != null) {
            json.put("ServerTime", TextUtil.formatMsDateAlt(call.lastSeenDate));
        }

        if (call.contact != null) {
            json.put("Register", CallRegisterJsonParser.toJson(call.contact));
        }
        if (call.owner != null) {
            json.put("Person", CallPersonSync.toJson(call.owner));
        }
        // Null or empty lists are left out entirely rather than written as [], so the receiver
        // sees no key at all.
        if (call.persons != null && call.persons.size() > 0) {
            json.put("Sections", CallSectionJson.toJsonArray(call.persons));
        }
        if (call.links != null && call.links.size() > 0) {
            json.put("Products", CallProductJson.toJsonArray(call.links));
        }
        if (call.notes != null && call.notes.size() > 0) {
            json.put("StockProducts", CallStockProductJson.listToJson(call.notes));
        }
        if (call.events != null && call.events.size() > 0) {
            json.put("Orders", CallOrderSync.toJsonArray(call.events));
        }
        if (call.tags != null && call.tags.size() > 0) {
            json.put("Taras", CallJsonConverter.toJsonList(call.tags));
        }
        if (call.alarms != null && call.alarms.size() > 0) {
            json.put("Promos", CallPromoJson.toJsonArray(call.alarms));
        }
        if (call.files != null && call.files.size() > 0) {
            json.put("Multimedias", MultimediaSyncHandler.toJsonArray(call.files));
        }

        if (call.items != null && call.items.size() > 0) {
            json.put("Surveys", SurveyJson.toJsonArray(call.items));
        }
        if (call.history != null && call.history.size() > 0) {
            json.put("Samples", CallSampleJson.toJsonArray(call.history));
        }
        if (call.tasks != null && call.tasks.size() > 0) {
            json.put("PromoViews", PromoViewJsonParser.listToJson(call.tasks));
        }

        // Returns text, not the JSONObject; putting it into another JSONObject would store it as a
        // string.
        return json.toString();
    }
}
