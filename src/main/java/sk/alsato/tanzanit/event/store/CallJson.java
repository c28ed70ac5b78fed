/*
 * Converts call records between server JSON and Occurrence objects: parseCall reads one object,
 * toJson builds one, and parseItem adds each valid parsed call to calls.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;

public class CallJson extends sk.alsato.tanzanit.base.SyncResponse {
    public sk.alsato.tanzanit.model.calendar.EventList calls = new sk.alsato.tanzanit.model.calendar.EventList();

    public static sk.alsato.tanzanit.model.calendar.Occurrence parseCall(JSONObject json) {
        sk.alsato.tanzanit.model.calendar.Occurrence call = new sk.alsato.tanzanit.model.calendar.Occurrence();
        JSONArray names = json.names();
        // Keys match case-insensitively and null values and unknown keys are skipped; the result
        // is null when the call fails isValid.
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name == null || json.isNull(name)) continue;
            if (name.equalsIgnoreCase("EventId"))
                call.eventId = json.optInt(name);
            else if (name.equalsIgnoreCase("CallId"))
                call.callId = json.optInt(name);
            else if (name.equalsIgnoreCase("RegTime"))
                call.regTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                call.modiTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ServerTime"))
                call.serverTime = TextUtil.parseMsDateAlt(json.optString(name));
        }
        return call.isValid() ? call : null;
    }

    public static org.json.JSONObject toJson(sk.alsato.tanzanit.model.calendar.Occurrence call) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("EventId", call.eventId);
        json.put("CallId", call.callId);

        if (call.regTime != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(call.regTime));

        // ModiTime carries serverTime when known, otherwise modiTime, and no ServerTime key is
        // written, so parseCall reads that value back into modiTime. RegTime is omitted when null.
        json.put("ModiTime", TextUtil.formatMsDateAlt(call.serverTime == null ? call.modiTime : call.serverTime));
        return json;
    }

    @Override
    public void parseItem(JSONObject json) {
        // Calls that fail isValid come back null and are dropped here.
        sk.alsato.tanzanit.model.calendar.Occurrence call = parseCall(json);
        if (call != null)
            calls.add(call);
    }
}
