/*
 * Parses sync JSON into DateRangeRecord objects for prf_PersonType and collects them in items.
 * Keys are matched case-insensitively and follow the same mapping as PersonTypeDao: ProfileId to
 * rank, TypeId to weight, RegTime to validFrom and ServerTime to validTo.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.DateRangeRecord;
import sk.alsato.tanzanit.f.questionnaires.DateRangeRecordList;

public class PersonTypeJson extends SyncResponse {
    public DateRangeRecordList items;

    public PersonTypeJson() {
        items = new DateRangeRecordList();
    }

    /**
     * Ignores null values and unknown keys, and returns the record only when isActive() is true,
     * otherwise null.
     */
    public static DateRangeRecord parseType(JSONObject jsonObject) {
        DateRangeRecord obj = new DateRangeRecord();
        String ids = "";
        JSONArray array = jsonObject.names();
        for (int i = 0; i < array.length(); i++) {
            ids = array.optString(i);
            if (ids != null && !jsonObject.isNull(ids)) {
                if (ids.equalsIgnoreCase("ProfileId")) {
                    obj.rank = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("TypeId")) {
                    obj.weight = jsonObject.optInt(ids);
                } else if (ids.equalsIgnoreCase("RegTime")) {
                    obj.validFrom = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                } else if (ids.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                } else if (ids.equalsIgnoreCase("ServerTime")) {
                    obj.validTo = TextUtil.parseMsDateAlt(jsonObject.optString(ids));
                }
            }
        }
        if (obj.isActive()) {
            return obj;
        } else {
            return null;
        }
    }

    @Override
    public void parseItem(JSONObject obj) {
        DateRangeRecord i = parseType(obj);
        if (i != null) {
            items.add(i);
        }
    }
}
