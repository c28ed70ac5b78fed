/*
 * Builds ActivityVisit records from JSON objects for the camp_Product data. parseProduct maps
 * CampaignId, ProductId and TypeId to id, kind and count, and the RegTime and ServerTime strings
 * to date and endDate. parseItem keeps each record that passes isValid() in items.
 */
package sk.alsato.tanzanit.campaign;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.activity.ActivityVisit;
import sk.alsato.tanzanit.activity.ActivityVisitList;
import sk.alsato.tanzanit.base.SyncResponse;
import d.a.a.util.TextUtil;

public class ProductParser extends SyncResponse {
	
	public ActivityVisitList items;

	public ProductParser() {
		items = new ActivityVisitList();
	}
	
	public static ActivityVisit parseProduct(JSONObject json) {
		ActivityVisit result = new ActivityVisit();
		JSONArray names = json.names();
		for (int i = 0; i < names.length(); i++) {
			String name = names.optString(i);
			// Key matching ignores case. A key whose value is JSON null, or a key not listed
			// below, leaves the field at its default.
			if (name == null || json.isNull(name))
				continue;
			if (name.equalsIgnoreCase("CampaignId")) {
				result.id = json.optInt(name);
				continue;
			}
			if (name.equalsIgnoreCase("ProductId")) {
				result.kind = json.optInt(name);
				continue;
			}
			if (name.equalsIgnoreCase("TypeId")) {
				result.count = json.optInt(name);
				continue;
			}
			if (name.equalsIgnoreCase("RegTime")) {
				result.date = TextUtil.parseMsDateAlt(json.optString(name));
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
		// A null return marks a record that isValid() rejects, and parseItem drops it.
		if (!result.isValid())
			return null;
		return result;
	}
	
	@Override
	public void parseItem(JSONObject json) {
		ActivityVisit item = parseProduct(json);
		if (item != null)
			items.add(item);
	}
}
