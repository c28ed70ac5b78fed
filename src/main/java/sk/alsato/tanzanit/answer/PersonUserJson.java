package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecord;
import sk.alsato.tanzanit.f.questionnaires.PersonUserRecordList;

/**
 * Sync response that collects the syncable PersonUserRecord items parsed from the server.
 */
public class PersonUserJson extends SyncResponse {
    public PersonUserRecordList items = new PersonUserRecordList(); // typed list

    public static PersonUserRecord fromJson(JSONObject jsonData) throws JSONException {
        PersonUserRecord record = new PersonUserRecord();

        JSONArray keys = jsonData.names();
        for (int i = 0; i < keys.length(); i++) {
            String name = keys.optString(i);

            // JSON null leaves the record field at its default value.
            if ((name == null) || (jsonData.isNull(name))) {
                continue;  // leave default value alone
            }

            // Keys are matched case-insensitively and unknown keys are ignored. "Answers" must be
            // an array, or getJSONArray throws JSONException.
            if (name.equalsIgnoreCase("PersonUserId"))
                record.serverId = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("ProfileId"))
                record.status = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("PersonId"))
                record.flags = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("UserId"))
                record.count = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("StateUser"))
                record.kind = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("RegTime"))
                record.createdDate = TextUtil.parseMsDateAlt(jsonData.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                record.updatedDate = TextUtil.parseMsDateAlt(jsonData.optString(name));
            else if (name.equalsIgnoreCase("State"))
                record.priority = jsonData.optInt(name);
            else if (name.equalsIgnoreCase("ServerTime"))
                record.label = jsonData.optString(name);
            else if (name.equalsIgnoreCase("Answers"))
                record.owner = PersonAnswerJson.fromJsonArray(jsonData.getJSONArray(name));
        }

        return record.isSyncable() ? record : null;
    }

    public static String toJson(PersonUserRecord data) throws JSONException {

        JSONObject jsonData = new JSONObject();

        // Zero ids and states are left out, so a 0 value is indistinguishable from an absent one.
        // ModiTime is never sent under its own key.
        if (data.serverId != 0)
            jsonData.put("PersonUserId", data.serverId);
        if (data.status != 0)
            jsonData.put("ProfileId", data.status);
        if (data.flags != 0)
            jsonData.put("PersonId", data.flags);
        if (data.count != 0)
            jsonData.put("UserId", data.count);
        if (data.kind != 0)
            jsonData.put("StateUser", data.kind);
        if (data.createdDate != null)
            jsonData.put("RegTime", TextUtil.formatMsDateAlt(data.createdDate));
        if (data.priority != 0)
            jsonData.put("State", data.priority);
        // "ServerTime" falls back to the ModiTime value when the label is empty
        if (!TextUtil.isEmpty(data.label))
            jsonData.put("ServerTime", data.label);
        else if (data.updatedDate != null)
            jsonData.put("ServerTime", TextUtil.formatMsDateAlt(data.updatedDate));

        if (data.owner != null && data.owner.size() > 0)
            jsonData.put("Answers", PersonAnswerJson.toJsonArray(data.owner));

        return jsonData.toString();
    }

    @Override
    public void parseItem(JSONObject jsonData) throws JSONException {

        // Items that are not syncable come back as null and are dropped.
        PersonUserRecord tmp = fromJson(jsonData);

        if (tmp != null) {
            PersonUserJson.this.items.add(tmp);
        }
    }
}
