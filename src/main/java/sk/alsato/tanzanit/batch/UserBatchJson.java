/*
 * Converts server JSON for user-batch rows into VisitReport items and back, storing keys in the
 * same VisitReport fields as UserBatchDao (sequence for UserBatchId, count for BatchUserId and so
 * on). parseItem runs fromJson on each source object and keeps in items only those that pass
 * isValid. Nested Register and Person objects go through RegisterBatchParser and PersonBatchParser
 * in both directions.
 */
package sk.alsato.tanzanit.batch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.call.CallSampleJson;
import sk.alsato.tanzanit.model.visit.VisitReport;
import sk.alsato.tanzanit.model.visit.VisitReportList;
import d.a.a.util.TextUtil;

public class UserBatchJson extends SyncResponse {
	public VisitReportList items = new VisitReportList();

	/**
	 * Keys match case-insensitively; JSON null values and unknown keys are skipped, leaving
	 * defaults. A Register or Person value that is not an object makes getJSONObject throw
	 * JSONException. Dates are read with parseMsDateAlt.
	 */
	public static VisitReport fromJson(JSONObject source) throws JSONException {
		VisitReport item = new VisitReport();
		JSONArray names = source.names();
		for (int i = 0; i < names.length(); i++) {
			String name = names.optString(i);
			if ((name != null) && !source.isNull(name)) {
				if (name.equalsIgnoreCase("UserBatchId")) {
					item.sequence = source.optInt(name);
				} else if (name.equalsIgnoreCase("BatchUserId")) {
					item.count = source.optInt(name);
				} else if (name.equalsIgnoreCase("BatchId")) {
					item.kind = source.optInt(name);
				} else if (name.equalsIgnoreCase("Quantity")) {
					item.latitude = source.optDouble(name);
				} else if (name.equalsIgnoreCase("Balance")) {
					item.longitude = source.optDouble(name);
				} else if (name.equalsIgnoreCase("OperationBatchUserId")) {
					item.state = source.optInt(name);
				} else if (name.equalsIgnoreCase("OperationTime")) {
					item.startDate = TextUtil.parseMsDateAlt(source.optString(name));
				} else if (name.equalsIgnoreCase("UserId")) {
					item.lineCount = source.optInt(name);
				} else if (name.equalsIgnoreCase("RegTime")) {
					item.endDate = TextUtil.parseMsDateAlt(source.optString(name));
				} else if (name.equalsIgnoreCase("ModiTime")) {
					item.reportDate = TextUtil.parseMsDateAlt(source.optString(name));
				} else if (name.equalsIgnoreCase("State")) {
					item.total = source.optInt(name);
				} else if (name.equalsIgnoreCase("StateUser")) {
					item.photoCount = source.optInt(name);
				} else if (name.equalsIgnoreCase("ServerTime")) {
					item.comment = source.optString(name);
				} else if (name.equalsIgnoreCase("Price")) {
					item.distance = source.optDouble(name);
				} else if (name.equalsIgnoreCase("Amount")) {
					item.duration = source.optDouble(name);
				} else if (name.equalsIgnoreCase("Register")) {
					item.status = RegisterBatchParser.parseRegisterBatch(source.getJSONObject(name));
				} else if (name.equalsIgnoreCase("Person")) {
					item.task = PersonBatchParser.parsePersonBatch(source.getJSONObject(name));
				}
			}
		}
		return item.isValid() ? item : null;
	}

	/**
	 * Zero numbers and null dates are left out, so a real 0 cannot be sent, and StateUser and
	 * ModiTime are never written. ServerTime takes comment when it is non-empty, otherwise the
	 * formatted reportDate. Price and Amount go together only when distance is positive, so Amount
	 * is sent even when it is 0.
	 */
	public static String toJson(VisitReport item) throws JSONException {

		JSONObject result = new JSONObject();
		if (item.sequence != 0) {
			result.put("UserBatchId", item.sequence);
		}
		if (item.count != 0) {
			result.put("BatchUserId", item.count);
		}
		if (item.kind != 0) {
			result.put("BatchId", item.kind);
		}
		if (item.latitude != 0) {
			result.put("Quantity", item.latitude);
		}
		if (item.longitude != 0) {
			result.put("Balance", item.longitude);
		}
		if (item.state != 0) {
			result.put("OperationBatchUserId", item.state);
		}
		if (item.startDate != null) {
			result.put("OperationTime", TextUtil.formatMsDateAlt(item.startDate));
		}
		if (item.lineCount != 0) {
			result.put("UserId", item.lineCount);
		}
		if (item.endDate != null) {
			result.put("RegTime", TextUtil.formatMsDateAlt(item.endDate));
		}
		if (item.total != 0) {
			result.put("State", item.total);
		}

		if (!TextUtil.isEmpty(item.comment)) {
			result.put("ServerTime", item.comment);
		} else if (item.reportDate != null) {
			result.put("ServerTime", TextUtil.formatMsDateAlt(item.reportDate));
		}

		if (item.distance > 0) {
			result.put("Price", item.distance);
			result.put("Amount", item.duration);
		}
		if (item.status != null) {
			result.put("Register", RegisterBatchParser.toJson(item.status));
		}
		if (item.task != null) {
			result.put("Person", PersonBatchParser.toJson(item.task));
		}
		// address is sent as a nested Call object, a key that fromJson does not read back.
		if (item.address != null) {
			result.put("Call", CallSampleJson.toJson(item.address));
		}
		return result.toString();
	}

	/**
	 * A source that fromJson turns into null is dropped without an error.
	 */
	@Override
	public void parseItem(JSONObject source) throws JSONException {
		VisitReport item = fromJson(source);
		if (item != null) {
			items.add(item);
		}
	}

}
