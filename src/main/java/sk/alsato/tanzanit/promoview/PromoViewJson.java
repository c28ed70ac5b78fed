/*
 * Converts server JSON for promo views into ReadingRecord objects and back. parseItem runs
 * fromJson on each object it is given and collects the enabled results in viewList. fromJson
 * matches keys case-insensitively and hands nested Register, Person and NextSteps values to their
 * own parsers. toJson writes the reverse mapping, leaves out optional fields that are unset and
 * returns the result as a string.
 */
package sk.alsato.tanzanit.promoview;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.call.PromoViewJsonParser;
import sk.alsato.tanzanit.model5.ReadingRecord;
import sk.alsato.tanzanit.model5.ReadingRecordList;

public class PromoViewJson extends SyncResponse {
	public ReadingRecordList viewList = new ReadingRecordList();

	@Override
	public void parseItem(JSONObject json) throws JSONException {
		ReadingRecord item = fromJson(json);
		if (item != null) viewList.add(item);
	}
	
	public static ReadingRecord fromJson(JSONObject json) throws JSONException {
		ReadingRecord item = new ReadingRecord();
		
		JSONArray names = json.names();
		// names() gives null for an empty object, which is dropped like a record that is not enabled.
		if (names == null) return null;
		for (int i = 0; i < names.length(); i++) {
			String iKey = names.optString(i);
			// Null values are skipped and unknown keys match no branch, so both leave the field at
			// its default.
			if (iKey == null || json.isNull(iKey)) continue;

			if (iKey.equalsIgnoreCase("ViewId")) {
				// optInt gives 0 for a value that is not a number and cannot be read as one.
				item.viewId = json.optInt(iKey);
			} else if (iKey.equalsIgnoreCase("PromoId")) {
				item.promoId = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("FeedbackId")) {
				item.feedbackId = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("SendDate")) {
				item.sendDate = TextUtil.parseMsDateAlt(json.optString(iKey));

			} else if (iKey.equalsIgnoreCase("UserId")) {
				item.userId = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("StateUser")) {
				item.stateUser = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("RegTime")) {
				Date dt = TextUtil.parseMsDateAlt(json.optString(iKey));
				item.regTime = dt;

			} else if (iKey.equalsIgnoreCase("ModiTime")) {
				item.modiTime = TextUtil.parseMsDateAlt(json.optString(iKey));

			} else if (iKey.equalsIgnoreCase("State")) {
				item.state = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("ServerTime")) {
				item.serverTime = json.optString(iKey);

			} else if (iKey.equalsIgnoreCase("Register")) {
				// getJSONObject and getJSONArray throw JSONException when the value has the wrong
				// type, so one malformed child fails the whole record.
				item.register = ViewRegisterSync.parseViewRegister(json.getJSONObject(iKey));

			} else if (iKey.equalsIgnoreCase("Person")) {
				item.person = ViewPersonJson.fromJson(json.getJSONObject(iKey));
				
			} else if (iKey.equalsIgnoreCase("NextSteps")) {
				JSONArray list = json.getJSONArray(iKey);
				item.nextSteps = ViewNextStepJson.listFromJson(list);

			}
		}
	
		return item.isEnabled() ? item : null;
	}

	public static String toJson(ReadingRecord item) throws JSONException {
		JSONObject json = new JSONObject();

		json.put("ViewId", item.viewId);
		json.put("PromoId", item.promoId);
		// FeedbackId is written only when positive and State only when non-zero, while ViewId,
		// PromoId and UserId are always written, even as 0. StateUser is never written.
		if (item.feedbackId > 0) json.put("FeedbackId", item.feedbackId);
		if (item.sendDate != null) json.put("SendDate", TextUtil.formatMsDateAlt(item.sendDate));
		json.put("UserId", item.userId);
		// A missing regTime is sent as the current time, as in toContentValues.
		json.put("RegTime", TextUtil.formatMsDateAlt(item.regTime == null ? new Date() : item.regTime));
		if (item.state != 0) json.put("State", item.state);

		// ServerTime prefers serverTime; when it is empty it falls back to modiTime, formatted as a
		// date.
		if (!TextUtil.isEmpty(item.serverTime)) {
			json.put("ServerTime", item.serverTime);
		} else if (item.modiTime != null) {
			json.put("ServerTime", TextUtil.formatMsDateAlt(item.modiTime));
		}
		
		if (item.register != null) {
			json.put("Register", ViewRegisterSync.toJson(item.register));
		}

		if (item.person != null) {
			json.put("Person", ViewPersonJson.toJson(item.person));
		}

		if (item.nextSteps != null) {
			json.put("NextSteps", ViewNextStepJson.listToJson(item.nextSteps));
		}

		if (item.call != null) {
			json.put("Call", PromoViewJsonParser.toJson(item.call));
		}

		return json.toString();
	}
	
}
