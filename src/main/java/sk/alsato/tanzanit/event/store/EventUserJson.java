/*
 * Converts between JSON objects and EventDetail records that link a user to an event, either one
 * at a time or as whole arrays. As a SyncResponse it collects each parsed item into eventUsers
 * through parseItem, and the static converters can also be called on their own. fromJson matches
 * property names case-insensitively and drops any record for which isActive() is false, so
 * parseItem and listFromJson can yield fewer items than their input holds.
 */
package sk.alsato.tanzanit.event.store;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.EventDetail;
import sk.alsato.tanzanit.model.calendar.EventDetailList;

public class EventUserJson extends SyncResponse {

    /**
     * Filled only by parseItem, and it keeps only the records that fromJson accepts.
     */
    public EventDetailList eventUsers = new EventDetailList();

    @Override
    public void parseItem(JSONObject o) {
        EventDetail en = fromJson(o);
        if (en != null) this.eventUsers.add(en);
    }

    //region Json converters ----------------------------------------------------------------------
    public static EventDetail fromJson(JSONObject o) {
        EventDetail ct = new EventDetail();
        Date d;
        String s;

        // Walks the keys that are actually present instead of looking up fixed names, so a
        // property can arrive in any case, such as "eventid" or "EVENTID". Unknown keys, and keys
        // holding JSON null, are skipped and leave their field at its default.
        JSONArray props = o.names();
        for (int pix = 0; pix < props.length(); pix++) {
            s = props.optString(pix);
            if (s != null && !o.isNull(s)) {
                if (s.equalsIgnoreCase("EventId")) {
                    ct.eventId = o.optInt(s);

                } else if (s.equalsIgnoreCase("UserId")) {
                    ct.userId = o.optInt(s);

                } else if (s.equalsIgnoreCase("RegTime")) {
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                    ct.createdDate = d;

                } else if (s.equalsIgnoreCase("ModiTime")) {
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                    ct.modifiedDate = d;
                } else if (s.equalsIgnoreCase("ServerTime")) {
                    // The ServerTime value goes into startDate.
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                    ct.startDate = d;
                }
            }
        }

        // isActive() decides between returning the record and returning null, so callers must
        // handle null.
        boolean is = ct.isActive();
        return is ? ct : null;
    }

    public static JSONObject toJson(EventDetail en) throws JSONException {
        JSONObject o = new JSONObject();

        o.put("EventId", en.eventId);
        o.put("UserId", en.userId);

        if (en.createdDate != null) o.put("RegTime", TextUtil.formatMsDateAlt(en.createdDate));

        // ModiTime is written from startDate when that is set, and from modifiedDate otherwise. No
        // ServerTime key is written.
        Date ddate = en.startDate != null ? en.startDate : en.modifiedDate;
        o.put("ModiTime", TextUtil.formatMsDateAlt(ddate));

        return o;
    }

    public static EventDetailList listFromJson(JSONArray garr) throws JSONException {
        EventDetailList list = new EventDetailList();

        JSONObject o;
        for (int pix = 0; pix < garr.length(); pix++) {
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole list.
            o = garr.getJSONObject(pix);
            EventDetail en = EventUserJson.fromJson(o);
            if (en != null) list.add(en);
        }

        return list;
    }

    public static JSONArray listToJson(EventDetailList list) throws JSONException {
        JSONArray garr = new JSONArray();

        JSONObject o;
        for (EventDetail g : list) {
            o = EventUserJson.toJson(g);
            garr.put(o);
        }

        return garr;
    }
    //endregion
}
