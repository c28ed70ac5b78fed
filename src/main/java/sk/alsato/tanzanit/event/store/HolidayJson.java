/*
 * Turns JSON holiday items into EventTag objects and collects the accepted ones in events as the
 * SyncResponse hands over each item. Property names are matched case-insensitively and mapped onto
 * EventTag fields. Records for which isActive() is false are dropped.
 */
package sk.alsato.tanzanit.event.store;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.EventTag;
import sk.alsato.tanzanit.model.calendar.EventTagList;

public class HolidayJson extends SyncResponse {

    public EventTagList events = new EventTagList();

    @Override
    public void parseItem(JSONObject o) {
        EventTag en = fromJson(o);
        if (en != null) this.events.add(en);
    }

    //region Json converters ----------------------------------------------------------------------
    public static EventTag fromJson(JSONObject o) {
        EventTag ct = new EventTag();
        Date d;
        String s;

        JSONArray props = o.names();
        for (int pix = 0; pix < props.length(); pix++) {
            s = props.optString(pix);
            if (s != null && !o.isNull(s)) {
                // Holiday values are stored in EventTag's fields: HolidayId goes to tagId, the
                // holiday's Date to createdDate, RegTime to modifiedDate and ServerTime to
                // deletedDate. Keys that are absent or hold JSON null leave their field at its
                // default.
                if (s.equalsIgnoreCase("HolidayId")) {
                    ct.tagId = o.optInt(s);
                }
                else if (s.equalsIgnoreCase("Name")) {
                    ct.name = o.optString(s);
                }

                else if (s.equalsIgnoreCase("Date")) {
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                    ct.createdDate = d;
                }
                else if (s.equalsIgnoreCase("RegTime")) {
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                    ct.modifiedDate = d;
                }
                else if (s.equalsIgnoreCase("ModiTime")) {
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                }
                else if (s.equalsIgnoreCase("ServerTime")) {
                    d = TextUtil.parseMsDateAlt(o.optString(s));
                    ct.deletedDate = d;
                }
            }
        }

        // Returns null when isActive() is false, and parseItem then adds nothing to events.
        boolean is = ct.isActive();
        return is ? ct : null;
    }
    //endregion
}
