/*
 * Converts RegisterHour records between JSON objects and Reminder records for sync. fromJson reads
 * a server object, and parseItem adds each valid result to items. toJson and toJsonArray build the
 * outgoing form and nest the linked hour under "Hour".
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Reminder;
import sk.alsato.tanzanit.records.ReminderList;
import d.a.a.util.TextUtil;

/**
 * Spracovanie JSON záznamov RegisterHour.
 */
public class RegisterHourJson extends SyncResponse {
    // <editor-fold defaultstate="collapsed" desc=" Premenné objektu ">
    public ReminderList items = new ReminderList();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Statické parse funkcie ">
    public static Reminder fromJson(JSONObject aItem) {
        Reminder result = new Reminder();
        JSONArray names = aItem.names();
        String vItemName = null;

        // Key names match ignoring case. Keys with a JSON null value are skipped and leave the
        // field at its default.
        for (int i = 0; i < names.length(); i++) {
            vItemName = names.optString(i);
            if ((vItemName == null) || aItem.isNull(vItemName)) { continue; }

            if (vItemName.equalsIgnoreCase("RegisterId")) {
                result.personKey = aItem.optInt(vItemName);
            }
            else if (vItemName.equalsIgnoreCase("RegTime")) {
                result.dateStart = TextUtil.parseMsDateAlt(aItem.optString(vItemName));
            }
            else if (vItemName.equalsIgnoreCase("ModiTime")) {
                result.dateEnd = TextUtil.parseMsDateAlt(aItem.optString(vItemName));
            }
            else if (vItemName.equalsIgnoreCase("ServerTime")) {
                result.dateNotify = TextUtil.parseMsDateAlt(aItem.optString(vItemName));
            }
            else if (vItemName.equalsIgnoreCase("HourId")) {
                result.hour = aItem.optInt(vItemName);
            }
        }

        // Records failing Reminder.isValid become null, and parseItem leaves them out.
        return result.isValid() ? result : null;
    }

    public static JSONObject toJson(Reminder a) throws JSONException {
        JSONObject result = new JSONObject();

        // Zero ids and null dates are omitted rather than written.
        if (a.personKey != 0) { result.put("RegisterId", a.personKey); }
        if (a.hour != 0) { result.put("HourId", a.hour); }
        if (a.dateStart != null) { result.put("RegTime", TextUtil.formatMsDateAlt(a.dateStart)); }
        // dateNotify is sent as ModiTime when set, otherwise dateEnd. ServerTime is never written,
        // although fromJson reads it into dateNotify.
        if (a.dateNotify != null) {
            result.put("ModiTime", TextUtil.formatMsDateAlt(a.dateNotify));
        }
        else if (a.dateEnd != null) {
            result.put("ModiTime", TextUtil.formatMsDateAlt(a.dateEnd));
        }

        if (a.quote != null) {
            // The linked hour is serialized by HourValueJsonMapper and nested under the key
            // "Hour".
            result.put("Hour", HourValueJsonMapper.toJson(a.quote));
        }

        return result;
    }

    public static JSONArray toJsonArray(ReminderList aItems) throws JSONException {
        JSONArray result = new JSONArray();
        // One object is added per reminder in list order, so an empty list gives an empty array.
        for (Reminder r : aItems) { result.put(toJson(r)); }
        return result;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SyncResponse members">
    @Override
    public void parseItem(JSONObject aItem) {
        Reminder item = fromJson(aItem);
        if (item != null) { items.add(item); }
    }
    // </editor-fold>
}
