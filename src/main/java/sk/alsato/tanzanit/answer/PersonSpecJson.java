/*
 * Parses sync JSON into Appointment objects and collects them in items. Keys are matched
 * case-insensitively, null values and unknown keys are ignored, and objects that fail isValid()
 * are dropped.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.Appointment;
import sk.alsato.tanzanit.f.questionnaires.AppointmentList;

/**
 * Sync response that collects Appointment items into a AppointmentList.
 */
public class PersonSpecJson extends SyncResponse {
    public AppointmentList items;

    public PersonSpecJson() {
        items = new AppointmentList();
    }

    /**
     * ProfileId and SpecId fill the key pair that PersonSpecDao uses to find rows. RegTime and
     * ServerTime are parsed with parseMsDateAlt.
     */
    public static Appointment fromJson(JSONObject jsonObject) {
        Appointment obj = new Appointment();
        String ids = "";
        JSONArray array = jsonObject.names();
        for (int i = 0; i < array.length(); i++) {
            ids = array.optString(i);
            // Keys whose value is JSON null are skipped, so the matching field keeps its default.
            if (ids != null && !jsonObject.isNull(ids)) {
                if (ids.equalsIgnoreCase("ProfileId")) {
                    obj.profileId = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("SpecId")) {
                    obj.specId = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("RegTime")) {
                    obj.regTime = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                } else if (ids.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                } else if (ids.equalsIgnoreCase("ServerTime")) {
                    obj.serverTime = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                }
            }
        }
        if (obj.isValid()) {
            return obj;
        } else {
            return null;
        }
    }

    @Override
    public void parseItem(JSONObject obj) {
        Appointment i = fromJson(obj);
        if (i != null) {
            items.add(i);
        }
    }
}
