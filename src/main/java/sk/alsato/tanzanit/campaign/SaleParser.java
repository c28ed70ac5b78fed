/*
 * Builds ActivityTrip records from JSON objects for the camp_Sale data. parseSale maps CampaignId
 * and RegisterId to id and kind, the numeric Value to distance, and RegTime and ServerTime to
 * startDate and endDate. parseItem keeps each record that passes isValid() in items.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.activity.ActivityTrip;
import sk.alsato.tanzanit.activity.ActivityTripList;
import sk.alsato.tanzanit.base.SyncResponse;
import d.a.a.util.TextUtil;

public class SaleParser extends SyncResponse {
	
	public ActivityTripList items;

	public SaleParser() {
		items = new ActivityTripList();
	}
	
	public static ActivityTrip parseSale(JSONObject json) {
		ActivityTrip result = new ActivityTrip();
		JSONArray names = json.names();
		for (int i = 0; i < names.length(); i++) {
			String name = names.optString(i);
			// Matching is case-insensitive. JSON nulls and unlisted keys leave fields at their
			// defaults.
			if (name == null || json.isNull(name))
				continue;
			if (name.equalsIgnoreCase("CampaignId")) {
				result.id = json.optInt(name);
				continue;
			}
			if (name.equalsIgnoreCase("RegisterId")) {
				result.kind = json.optInt(name);
				continue;
			}
			if (name.equalsIgnoreCase("Value")) {
				// optDouble reads Value as a double, so a value given as the string "2.5" also
				// yields 2.5.
				result.distance = json.optDouble(name);
				continue;
			}
			if (name.equalsIgnoreCase("RegTime")) {
				result.startDate = TextUtil.parseMsDateAlt(json.optString(name));
				continue;
			}
			// ModiTime is not kept; the store writes the current time instead
			if (name.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(json.optString(name));
				continue;
			}
			if (name.equalsIgnoreCase("ServerTime")) {
				result.endDate = TextUtil.parseMsDateAlt(json.optString(name));
				continue;
			}
		}
		if (!result.isValid())
			return null;
		return result;
	}
	
	@Override
	public void parseItem(JSONObject json) {
		ActivityTrip item = parseSale(json);
		if (item != null)
			items.add(item);
	}
}
