/*
 * Converts between server person JSON and Trip records, singly or as arrays. fromJson and
 * parseItem read incoming objects into the persons list. toJson and listToJson build outgoing
 * objects and add a nested BankAccount payload when items is set.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Trip;
import sk.alsato.tanzanit.records.TripList;

public class PersonJson2 extends SyncResponse {

	/**
	 * Maps PersonId, TypeId and BankAccountId to kind, count and code, Note to title, and RegTime,
	 * ModiTime and ServerTime to startDate, endDate and createdDate. Keys match without regard to
	 * case and null values are skipped. Only records that pass isActive are returned.
	 */
	public static Trip fromJson(JSONObject jo) {
		Trip t = new Trip();
		JSONArray names = jo.names();
		String key = null;
		for (int k = 0; k < names.length(); k++) {
			key = names.optString(k);
			if (key != null && !jo.isNull(key)) {
				if (key.equalsIgnoreCase("PersonId")) {
					t.kind = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("TypeId")) {
					t.count = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("BankAccountId")) {
					t.code = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("Note")) {
					t.title = jo.optString(key);
				}
				else if (key.equalsIgnoreCase("RegTime")) {
					t.startDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("ModiTime")) {
					t.endDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("ServerTime")) {
					t.createdDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
			}
		}
		return t.isActive() ? t : null;
	}

	/**
	 * Zero numbers, an empty note and null dates are left out rather than written as defaults. No
	 * ServerTime key is written; createdDate, which fromJson fills from ServerTime, leaves as
	 * ModiTime.
	 */
	public static JSONObject toJson(Trip rec) throws JSONException {
		JSONObject jo = new JSONObject();
		if (rec.kind != 0) {
			jo.put("PersonId", rec.kind);
		}
		if (rec.count != 0) {
			jo.put("TypeId", rec.count);
		}
		if (rec.code != 0) {
			jo.put("BankAccountId", rec.code);
		}
		if (!TextUtil.isEmpty(rec.title)) {
			jo.put("Note", rec.title);
		}
		if (rec.startDate != null) {
			jo.put("RegTime", TextUtil.formatMsDateAlt(rec.startDate));
		}
		// the server time takes precedence over the local modification time
		if (rec.createdDate != null ||  rec.endDate != null) {
			jo.put("ModiTime", TextUtil.formatMsDateAlt(rec.createdDate!= null?rec.createdDate:rec.endDate));
		}
		if (rec.items!= null ) {
			jo.put("BankAccount", BankAccountJson.toJson(rec.items));
		}
		return jo;
	}

	/**
	 * Builds one object per record in iteration order; a JSONException from any record aborts the
	 * whole array.
	 */
	public static JSONArray listToJson(TripList records) throws JSONException {
		JSONArray ja = new JSONArray();
		for (Trip r : records) {
			ja.put(toJson(r));
		}
		return ja;
	}
	
	public PersonJson2() {
		persons = new TripList();
	}
	
	public TripList persons;
	/**
	 * Keeps only the records that fromJson accepts.
	 */
	@Override
	public void parseItem(JSONObject jo) {
		Trip t = fromJson(jo);
		if (t != null) persons.add(t);
	}
}
