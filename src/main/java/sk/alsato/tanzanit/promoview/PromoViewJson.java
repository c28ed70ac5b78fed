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
	
	/**
	 * Keys are matched case-insensitively. Keys with JSON null are skipped and keep the record's
	 * defaults. Unknown keys are ignored.
	 */
	public static ReadingRecord fromJson(JSONObject json) throws JSONException {
		ReadingRecord item = new ReadingRecord();
		
		JSONArray names = json.names();
		// names() gives null for an empty object, which is dropped like a record that is not enabled.
		if (names == null) return null;
		for (int i = 0; i < names.length(); i++) {
			String iKey = names.optString(i);
			if (iKey == null || json.isNull(iKey)) continue;

			if (iKey.equalsIgnoreCase("ViewId")) {
				item.serverId = json.optInt(iKey);
			} else if (iKey.equalsIgnoreCase("PromoId")) {
				item.status = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("FeedbackId")) {
				item.flags = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("SendDate")) {
				item.startDate = TextUtil.parseMsDateAlt(json.optString(iKey));

			} else if (iKey.equalsIgnoreCase("UserId")) {
				item.count = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("StateUser")) {
				item.level = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("RegTime")) {
				Date dt = TextUtil.parseMsDateAlt(json.optString(iKey));
				item.updatedDate = dt;

			} else if (iKey.equalsIgnoreCase("ModiTime")) {
				item.endDate = TextUtil.parseMsDateAlt(json.optString(iKey));

			} else if (iKey.equalsIgnoreCase("State")) {
				item.priority = json.optInt(iKey);

			} else if (iKey.equalsIgnoreCase("ServerTime")) {
				item.label = json.optString(iKey);

			} else if (iKey.equalsIgnoreCase("Register")) {
				// getJSONObject throws JSONException when the value is not an object, which aborts
				// the whole item.
				item.tag = ViewRegisterSync.parseViewRegister(json.getJSONObject(iKey));

			} else if (iKey.equalsIgnoreCase("Person")) {
				item.area = ViewPersonJson.fromJson(json.getJSONObject(iKey));
				
			} else if (iKey.equalsIgnoreCase("NextSteps")) {
				JSONArray list = json.getJSONArray(iKey);
				item.device = ViewNextStepJson.listFromJson(list);

			}
		}
	
		// A record that is not enabled yields null, and parseItem then drops it.
		return item.isEnabled() ? item : null;
	}

	/**
	 * ViewId, PromoId, UserId and RegTime are always written, with RegTime defaulting to now.
	 * FeedbackId is written only when positive, State only when nonzero, and StateUser never.
	 */
	public static String toJson(ReadingRecord item) throws JSONException {
		JSONObject json = new JSONObject();

		json.put("ViewId", item.serverId);
		json.put("PromoId", item.status);
		if (item.flags > 0) json.put("FeedbackId", item.flags);
		if (item.startDate != null) json.put("SendDate", TextUtil.formatMsDateAlt(item.startDate));
		json.put("UserId", item.count);
		json.put("RegTime", TextUtil.formatMsDateAlt(item.updatedDate == null ? new Date() : item.updatedDate));
		if (item.priority != 0) json.put("State", item.priority);

		// ServerTime prefers label; when label is empty it falls back to endDate, formatted as a
		// date.
		if (!TextUtil.isEmpty(item.label)) {
			json.put("ServerTime", item.label);
		} else if (item.endDate != null) {
			json.put("ServerTime", TextUtil.formatMsDateAlt(item.endDate));
		}
		
		if (item.tag != null) {
			json.put("Register", ViewRegisterSync.toJson(item.tag));
		}

		if (item.area != null) {
			json.put("Person", ViewPersonJson.toJson(item.area));
		}

		if (item.device != null) {
			json.put("NextSteps", ViewNextStepJson.listToJson(item.device));
		}

		if (item.location != null) {
			json.put("Call", PromoViewJsonParser.toJson(item.location));
		}

		return json.toString();
	}
	
}
