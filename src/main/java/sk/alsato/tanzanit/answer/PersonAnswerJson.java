/*
 * Converts person answers between org.json objects and PersonAnswer objects or lists. fromJson
 * matches keys regardless of case and skips null values. It reads nested text answers through
 * PersonAnswerTextJson and returns null for an item that fails isValid. toJson writes back only
 * the ids, share, times and text answers. parseItem is the SyncResponse hook; it adds each valid
 * parsed answer to items.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswer;
import sk.alsato.tanzanit.f.questionnaires.PersonAnswerList;

/**
 * JSON serializer/deserializer pre osobne odpovede ucastnikov ankety
 */

public class PersonAnswerJson extends SyncResponse {

    /**
     * Filled only by parseItem. It starts empty and only ever grows.
     */
    public PersonAnswerList items = new PersonAnswerList();

    public static PersonAnswer fromJson(JSONObject json) throws JSONException {
        PersonAnswer item = new PersonAnswer();

        String key;
        JSONArray names = json.names();
        String userFirstName = null;
        String userLastName = null;
        for (int i = 0; i < names.length(); i++) {
            key = names.optString(i);

            if (key == null) continue;

            // A key whose value is JSON null is skipped, so that field keeps its default value.
            if (json.isNull(key)) continue;

            // PersonAnswerId
            if (key.equalsIgnoreCase("PersonAnswerId")) {
                item.answerId = json.optInt(key);
                continue;
            }
            // PersonUserId
            if (key.equalsIgnoreCase("PersonUserId")) {
                item.personUserId = json.optInt(key);
                continue;
            }
            // QuestionId
            if (key.equalsIgnoreCase("QuestionId")) {
                item.questionId = json.optInt(key);
                continue;
            }
            // Share
            if (key.equalsIgnoreCase("Share")) {
                item.share = json.optInt(key);
                continue;
            }
            // RegTime
            if (key.equalsIgnoreCase("RegTime")) {
                item.regTime = TextUtil.parseMsDateAlt(json.optString(key));
                continue;
            }
            // ModiTime
            if (key.equalsIgnoreCase("ModiTime")) {
                item.modiTime = TextUtil.parseMsDateAlt(json.optString(key));
                continue;
            }
            // ServerTime
            if (key.equalsIgnoreCase("ServerTime")) {
                item.serverTime = TextUtil.parseMsDateAlt(json.optString(key));
                continue;
            }
            // ProfileId
            if (key.equalsIgnoreCase("ProfileId")) {
                item.profileId = json.optInt(key);
                continue;
            }
            // UserFirstName
            if (key.equalsIgnoreCase("UserFirstName")) {
                userFirstName = json.optString(key);
                continue;
            }
            // UserLastName
            if (key.equalsIgnoreCase("UserLastName")) {
                userLastName = json.optString(key);
                continue;
            }
            // Answers
            if (key.equalsIgnoreCase("Answers")) {
                // The nested array is read from the Answers key, while toJson writes it under
                // AnswerTexts.
                item.answerTexts = PersonAnswerTextJson.fromJsonArray(json.getJSONArray(key));
                continue;
            }
        }

        // personName is built from the UserFirstName and UserLastName keys. These are held in
        // locals until the loop ends, so the order of keys in the object does not matter.
        item.personName = TextUtil.joinWithSpacesOrdered(null, userFirstName,
                null, userLastName, null);

        // fromJsonArray and parseItem both drop this null, so invalid items never reach a list.
        return (!item.isValid()) ? null : item;
    }

    /**
     * Zero ids, a zero share and a null regTime are left out of the output. ModiTime is always
     * written, taking serverTime when it is set and modiTime otherwise. Example: with serverTime
     * null, modiTime is used. profileId and personName are never written.
     */
    public static JSONObject toJson(PersonAnswer item) throws JSONException {
        // vytvorenie JSONObject
        JSONObject parent = new JSONObject();

        // PersonAnswerId
        if (item.answerId != 0) {
            parent.put("PersonAnswerId", item.answerId);
        }
        // PersonUserId
        if (item.personUserId != 0) {
            parent.put("PersonUserId", item.personUserId);
        }
        // QuestionId
        if (item.questionId != 0) {
            parent.put("QuestionId", item.questionId);
        }
        // Share
        if (item.share != 0) {
            parent.put("Share", item.share);
        }
        // RegTime
        if (item.regTime != null) {
            parent.put("RegTime", TextUtil.formatMsDateAlt(item.regTime));
        }
        // ModiTime
        parent.put("ModiTime", TextUtil.formatMsDateAlt( ((item.serverTime == null) ? item.modiTime : item.serverTime ) ));
        // AnswerTexts
        if ((item.answerTexts != null) && (item.answerTexts.size() > 0)) {
            parent.put("AnswerTexts", PersonAnswerTextJson.toJsonArray(item.answerTexts));
        }
        return parent;
    }

    public static PersonAnswerList fromJsonArray(JSONArray array) throws JSONException {
        PersonAnswerList list = new PersonAnswerList();

        PersonAnswer item;
        JSONObject json;
        for (int i=0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, and that aborts
            // the whole array.
            json = array.getJSONObject(i);

            item = fromJson(json);
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    public static JSONArray toJsonArray(PersonAnswerList items) throws JSONException {

        JSONArray array = new JSONArray();

        // Keeps the list order in the array and includes each item, with no validity check.
        for (PersonAnswer item : items) {
            array.put(toJson(item));
        }

        return array;
    }

    /*
      implementuje nacitanie JSONObject a reakciu na nu
      */
    @Override
    public void parseItem(JSONObject json) throws JSONException {
        // Answers that fail validation are skipped instead of being added to items.
        PersonAnswer answer = fromJson(json);
        if (answer != null) {
            this.items.add(answer);
        }
    }

}
