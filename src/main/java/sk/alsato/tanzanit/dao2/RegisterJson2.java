/*
 * Converts between server register JSON and Task records, reading objects into the registers list
 * through parseItem and writing single records or a GuestList back out.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.GuestList;
import sk.alsato.tanzanit.records.Task;

public class RegisterJson2 extends SyncResponse {

	/**
	 * Maps RegisterId to personKey, SpecId to typeCode, and RegTime, ModiTime and ServerTime to
	 * dateDue, dateStart and dateDone. Keys match without regard to case and null values are
	 * skipped. The record is returned only if isValid holds.
	 */
	public static Task fromJson(JSONObject jo) {
		Task t = new Task();
		JSONArray names = jo.names();
		String key = null;
		for (int k = 0; k < names.length(); k++) {
			key = names.optString(k);
			if (key != null && !jo.isNull(key)) {
				if (key.equalsIgnoreCase("RegisterId")) {
					t.personKey = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("SpecId")) {
					t.typeCode = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("RegTime")) {
					t.dateDue = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("ModiTime")) {
					t.dateStart = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("ServerTime")) {
					t.dateDone= TextUtil.parseMsDateAlt(jo.optString(key));
				}
				
			}
		}
		return t.isValid() ? t : null;
	}

	/**
	 * Zero ids and null dates are omitted and no ServerTime key is written. Example: dateStart set
	 * with dateDone null sends ModiTime from dateStart, while a record parsed with both times
	 * sends the ServerTime value.
	 */
	public static JSONObject toJson(Task rec) throws JSONException {
		JSONObject jo = new JSONObject();
		if (rec.personKey != 0) {
			jo.put("RegisterId", rec.personKey);
		}
		if (rec.typeCode != 0) {
			jo.put("SpecId", rec.typeCode);
		}
		if (rec.dateDue != null) {
			jo.put("RegTime", TextUtil.formatMsDateAlt(rec.dateDue));
		}
		// the server time takes precedence over the local modification time
		if (rec.dateDone != null) {
			jo.put("ModiTime", TextUtil.formatMsDateAlt(rec.dateDone));
		}
		else {
			if (rec.dateStart != null) {
				jo.put("ModiTime", TextUtil.formatMsDateAlt(rec.dateStart));
			}
		}
		return jo;
	}

	/**
	 * Builds one object per task in iteration order; a JSONException from any task aborts the
	 * whole array.
	 */
	public static JSONArray listToJson(GuestList records) throws JSONException {
		JSONArray ja = new JSONArray();
		for (Task r : records) {
			ja.put(toJson(r));
		}
		return ja;
	}
	
	public RegisterJson2() {
		registers = new GuestList();
	}
	
	public GuestList registers;
	/**
	 * Drops tasks that fromJson rejects.
	 */
	@Override
	public void parseItem(JSONObject jo) {
		Task t = fromJson(jo);
		if (t != null) registers.add(t);
	}
}
