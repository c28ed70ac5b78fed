/*
 * Converts RegisterAnswer records to and from JSON for syncing. fromJson walks the object's keys
 * and matches each one ignoring case. It skips null values and parses the nested "Answers" array
 * with RegisterAnswerTextJson. Invalid records come back as null, and both fromJsonArray and
 * parseItem drop them. toJson writes only ids that are non-zero, plus the child texts under
 * "AnswerTexts".
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswer;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerList;

public class RegisterAnswerJson extends SyncResponse {
    public RegisterAnswerList records = new RegisterAnswerList();

    public static RegisterAnswer fromJson(JSONObject json) throws JSONException {
        RegisterAnswer d = new RegisterAnswer();
        // Walking the object's own keys lets each match ignore case, so "questionId" and
        // "QUESTIONID" both fill questionId.
        final JSONArray names = json.names();
        String firstName = null, lastName = null;
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            // A JSON null leaves the field at its default instead of being parsed.
            if (name == null || json.isNull(name))
                continue;
            if (name.equalsIgnoreCase("RegisterAnswerId"))
                d.registerAnswerId = json.optInt(name);
            else if (name.equalsIgnoreCase("RegisterUserId"))
                d.registerUserId = json.optInt(name);
            else if (name.equalsIgnoreCase("QuestionId"))
                d.questionId = json.optInt(name);
            else if (name.equalsIgnoreCase("Share"))
                d.share = json.optInt(name);
            else if (name.equalsIgnoreCase("RegTime"))
                d.regTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ModiTime"))
                d.modiTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ServerTime"))
                d.serverTime = TextUtil.parseMsDateAlt(json.optString(name));
            else if (name.equalsIgnoreCase("ProfileId"))
                d.profileId = json.optInt(name);
            else if (name.equalsIgnoreCase("UserFirstName"))
                firstName = json.optString(name);
            else if (name.equalsIgnoreCase("UserLastName"))
                lastName = json.optString(name);
            else if (name.equalsIgnoreCase("Answers"))
                d.answerTexts = RegisterAnswerTextJson.parseArray(json.getJSONArray(name));
        }
        // The name parts are gathered during the loop and combined once after it, because the keys
        // can arrive in any order.
        d.userName = TextUtil.joinWithSpacesOrdered(null, firstName,
            null, lastName, null);
        return d.isValid() ? d : null;
    }

    public static JSONObject toJson(RegisterAnswer d) throws JSONException {
        JSONObject json = new JSONObject();
        // Zero values are left out of the object, and so is a null regTime.
        if (d.registerAnswerId != 0)
            json.put("RegisterAnswerId", d.registerAnswerId);
        if (d.registerUserId != 0)
            json.put("RegisterUserId", d.registerUserId);
        if (d.questionId != 0)
            json.put("QuestionId", d.questionId);
        if (d.share != 0)
            json.put("Share", d.share);
        if (d.regTime != null)
            json.put("RegTime", TextUtil.formatMsDateAlt(d.regTime));
        // ModiTime is always written: it carries serverTime when that is set, otherwise modiTime.
        json.put("ModiTime", TextUtil.formatMsDateAlt((d.serverTime != null) ? d.serverTime : d.modiTime));
        // child records
        if (d.answerTexts != null && d.answerTexts.size() > 0)
            json.put("AnswerTexts", RegisterAnswerTextJson.toJsonArray(d.answerTexts));
        return json;
    }

    public static RegisterAnswerList fromJsonArray(JSONArray jo) throws JSONException {
        RegisterAnswerList results = new RegisterAnswerList();
        for (int i = 0; i < jo.length(); i++) {
            RegisterAnswer d = fromJson(jo.getJSONObject(i));
            // Invalid items are dropped, so the list can be shorter than the array.
            if (d != null)
                results.add(d);
        }
        return results;
    }

    public static JSONArray toJsonArray(RegisterAnswerList records) throws JSONException {
        JSONArray ja = new JSONArray();
        for (RegisterAnswer item: records) {
            JSONObject obj = toJson(item);
            ja.put(obj);
        }
        return ja;
    }

    @Override
    public void parseItem(JSONObject json) throws JSONException {
        // Each item handed to this override is parsed and, when valid, appended to records.
        RegisterAnswer d = fromJson(json);
        if (d != null)
            records.add(d);
    }
}
