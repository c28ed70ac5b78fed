package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Summary;
import sk.alsato.tanzanit.records.SummaryList;

/**
 * Collects addresses from the items of a sync response. Items that fail validation are dropped.
 */
public class AddressParser extends SyncResponse {

	public SummaryList addresses;

	/** Creates a new instance of this class. */
	public AddressParser() {
		this.addresses = new SummaryList();
	}

	/**
	 * Converts a JSON object to an address.
	 * @param obj JSON object.
	 * @return Address if the object represents a valid address or
	 *         {@code null}.
	 */
	public static Summary parseAddress(JSONObject obj) {
		Summary result = new Summary();
		JSONArray names = obj.names();
		for (int m = 0, n = names.length(); m < n; m++) {
			String name = names.optString(m);
			if (name == null || obj.isNull(name)) {
				continue;
			}
			// Keys match case-insensitively and null values are skipped. RegTime fills dateFrom,
			// ModiTime fills dateTo and ServerTime fills dateModified.
			if (name.equalsIgnoreCase("AddressId")) {
				result.documentKey = obj.optInt(name);
			} else if (name.equalsIgnoreCase("Name")) {
				result.text = obj.optString(name);
			} else if (name.equalsIgnoreCase("RegTime")) {
				result.dateFrom = TextUtil.parseMsDateAlt(obj.optString(name));
			} else if (name.equalsIgnoreCase("ModiTime")) {
				result.dateTo = TextUtil.parseMsDateAlt(obj.optString(name));
			} else if (name.equalsIgnoreCase("ServerTime")) {
				result.dateModified = TextUtil.parseMsDateAlt(obj.optString(name));
			}
		}
		if (! result.isValid()) {
			return null;
		}
		return result;
	}

	/** Converts an address to a JSON object. */
	public static JSONObject toJson(Summary summary) throws JSONException {
		JSONObject result = new JSONObject();
		// A zero documentKey and an empty text are left out of the object rather than sent.
		if (summary.documentKey != 0) {
			result.put("AddressId", summary.documentKey);
		}
		if (! TextUtil.isEmpty(summary.text)) {
			result.put("Name", summary.text);
		}
		if (summary.dateFrom != null) {
			result.put("RegTime", TextUtil.formatMsDateAlt(summary.dateFrom));
		}
		// ModiTime prefers dateModified, which parseAddress fills from ServerTime, and falls back
		// to dateTo. ServerTime itself is never written.
		if (summary.dateModified != null) {
			result.put("ModiTime", TextUtil.formatMsDateAlt(summary.dateModified));
		} else if (summary.dateTo != null) {
			result.put("ModiTime", TextUtil.formatMsDateAlt(summary.dateTo));
		}
		return result;
	}

	/**
	 * Converts the JSON object with the attributes of an address to a summary and
	 * adds the result to {@link #addresses}.
	 * @param obj JSON object.
	 */
	@Override
	public void parseItem(JSONObject obj) {
		Summary address = parseAddress(obj);
		if (address != null) {
			addresses.add(address);
		}
	}
}
