/*
 * Converts PersonUserRecord objects to and from the JSON objects used in sync, including their
 * nested answer arrays through PersonAnswerJson. parseItem overrides the SyncResponse hook: it
 * runs fromJson and keeps only non-null results in items.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecord;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecordList;

public class PersonUserJson extends SyncResponse {
    public PersonUserRecordList items = new PersonUserRecordList(); // typed list

    /**
     * Key names are matched ignoring case, so "personUserId" and "PERSONUSERID" both set
     * personUserId. Unknown keys are ignored.
     */
    public static PersonUserRecord fromJson(JSONObject jsonData) throws JSONException {
        PersonUserRecord record = new PersonUserRecord();

        JSONArray keys = jsonData.names();
        for (int i = 0; i < keys.length(); i++) {
            String name = keys.optString(i);

            // JSON nulls are skipped, so the field keeps its default instead of becoming 0 or an
            // empty string.
            if ((name == null) || (jsonData.isNull(name))) {
                continue;  // leave default value alone
            }

            if (name.equalsIgnoreCase("PersonUserId"))
                record.personUserId = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("ProfileId"))
                record.profileId = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("PersonId"))
                record.personId = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("UserId"))
                record.userId = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("StateUser"))
                record.stateUser = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("RegTime"))
                record.regTime = TextUtil.parseMsDateAlt(jsonData.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                record.modiTime = TextUtil.parseMsDateAlt(jsonData.optString(name));
            else if (name.equalsIgnoreCase("State"))
                record.state = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("ServerTime"))
                record.serverTime = jsonData.optString(name);
            else if (name.equalsIgnoreCase("Answers"))
                record.answers = PersonAnswerJson.fromJsonArray(jsonData.getJSONArray(name));
        }

        // A record that is not syncable is returned as null, and parseItem drops it.
        return record.isSyncable() ? record : null;
    }

    /**
     * Zero ints and null dates are left out, so a zero value reads back as the default. ModiTime
     * is never written under its own key.
     */
    public static String toJson(PersonUserRecord data) throws JSONException {

        JSONObject jsonData = new JSONObject();

        if (data.personUserId != 0)
            jsonData.put("PersonUserId", data.personUserId);
        if (data.profileId != 0)
            jsonData.put("ProfileId", data.profileId);
        if (data.personId != 0)
            jsonData.put("PersonId", data.personId);
        if (data.userId != 0)
            jsonData.put("UserId", data.userId);
        if (data.stateUser != 0)
            jsonData.put("StateUser", data.stateUser);
        if (data.regTime != null)
            jsonData.put("RegTime", TextUtil.formatMsDateAlt(data.regTime));
        if (data.state != 0)
            jsonData.put("State", data.state);
        // "ServerTime" falls back to the ModiTime value when serverTime is empty
        if (!TextUtil.isEmpty(data.serverTime))
            jsonData.put("ServerTime", data.serverTime);
        else if (data.modiTime != null)
            jsonData.put("ServerTime", TextUtil.formatMsDateAlt(data.modiTime));

        // A null or empty answer list adds no Answers key.
        if (data.answers != null && data.answers.size() > 0)
            jsonData.put("Answers", PersonAnswerJson.toJsonArray(data.answers));

        return jsonData.toString();
    }

    @Override
    public void parseItem(JSONObject jsonData) throws JSONException {

        PersonUserRecord tmp = fromJson(jsonData);

        if (tmp != null) {
            PersonUserJson.this.items.add(tmp);
        }
    }
}
