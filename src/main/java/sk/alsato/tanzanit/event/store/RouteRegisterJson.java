/*
 * Turns route–register links into and out of JSON for sync: parseItem adds each parsed object to
 * the registers list, and the static helpers convert single items and arrays. fromJson matches
 * keys case-insensitively, skips null values and unknown keys, and drops items that are not
 * active. toJson writes the two ids and four dates but no ServerTime, sending deletedDate as
 * ModiTime when it is set and endDate otherwise.
 */
package sk.alsato.tanzanit.event.store;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.calendar.EventLinkList;
import sk.alsato.tanzanit.model.calendar.EventNote;

public class RouteRegisterJson extends SyncResponse {
	/**
	 * Created in the constructor and appended to by parseItem.
	 */
	public EventLinkList registers;

	@Override
	public void parseItem(JSONObject jsonObj) {
		EventNote item = fromJson(jsonObj);
		if (item != null) {
			registers.add(item);
		}
	}

	public RouteRegisterJson() {
		super();
		registers = new EventLinkList();
	}

	public static EventNote fromJson(JSONObject jsonObj) {
		EventNote item = new EventNote();
		String k;
		JSONArray names = jsonObj.names();

		// names() gives null for an empty object, which is dropped like an inactive item.
		if (names == null) return null;
		for (int i = 0; i < names.length(); i++) {
			k = names.optString(i);
			// A null value leaves the field at its default; for example "RouteId": null keeps
			// routeId as the new EventNote has it.
			if (k == null || jsonObj.isNull(k)) continue;
			if (k.equalsIgnoreCase("RouteId")) {
				item.routeId = jsonObj.optInt(k);
			} else if (k.equalsIgnoreCase("RegisterId")) {
				item.registerId = jsonObj.optInt(k);
			} else if (k.equalsIgnoreCase("TimeFrom")) {
				item.timeFrom = TextUtil.parseMsDateAlt(jsonObj.optString(k));
			} else if (k.equalsIgnoreCase("TimeTo")) {
				item.timeTo = TextUtil.parseMsDateAlt(jsonObj.optString(k));
			} else if (k.equalsIgnoreCase("RegTime")) {
				item.startDate = TextUtil.parseMsDateAlt(jsonObj.optString(k));
			} else if (k.equalsIgnoreCase("ModiTime")) {
				item.endDate = TextUtil.parseMsDateAlt(jsonObj.optString(k));
			} else if (k.equalsIgnoreCase("ServerTime")) {
				// ServerTime is read into deletedDate, the same field that readRow fills from the
				// ServerTime column.
				item.deletedDate = TextUtil.parseMsDateAlt(jsonObj.optString(k));
			}
		}
		return item.isActive() ? item : null;
	}

	public static JSONObject toJson(EventNote item) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("RouteId", item.routeId);
		jsonObj.put("RegisterId", item.registerId);
		jsonObj.put("TimeFrom", TextUtil.formatMsDateAlt(item.timeFrom));
		jsonObj.put("TimeTo", TextUtil.formatMsDateAlt(item.timeTo));
		jsonObj.put("RegTime", TextUtil.formatMsDateAlt(item.startDate));
		jsonObj.put("ModiTime", TextUtil.formatMsDateAlt(
				item.deletedDate != null ? item.deletedDate : item.endDate));
		return jsonObj;
	}

	public static EventLinkList listFromJson(JSONArray jsonObjs) throws JSONException {
		EventLinkList list = new EventLinkList();
		EventNote item;
		// getJSONObject throws JSONException for an element that is not an object; inactive items
		// are skipped, so the list may be shorter than the array.
		for (int i = 0; i < jsonObjs.length(); i++) {
			item = fromJson(jsonObjs.getJSONObject(i));
			if (item != null) list.add(item);
		}

		return list;
	}

	public static JSONArray listToJson(EventLinkList list) throws JSONException {

		JSONArray a = new JSONArray();
		// Every item is written, with no isActive check.
		for (EventNote item : list) {
			a.put(toJson(item));
		}
		return a;
	}

}
