/*
 * Parses sync response objects into Event2 records with the same field mapping as the table DAO,
 * and collects the valid ones in blockRegisterProducts as parseItem receives them.
 */
package sk.alsato.tanzanit.dao2;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Event2;
import sk.alsato.tanzanit.records.EventList;

public class BlockRegisterProductJson extends SyncResponse {

	/**
	 * Walks the object's own keys, matching names without regard to case and skipping null values,
	 * so missing or unknown keys leave fields at their defaults. Date strings go through
	 * parseMsDateAlt. Returns null unless the record passes isValid.
	 */
	public static Event2 fromJson(JSONObject jo) {
		Event2 r = new Event2();
		JSONArray names = jo.names();
		String key = null;
		for (int k = 0; k < names.length(); k++) {
			key = names.optString(k);
			if (key != null && !jo.isNull(key)) {
				if (key.equalsIgnoreCase("DistributorId")) {
					r.kind = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("RegisterId")) {
					r.count = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("ProductId")) {
					r.code = jo.optInt(key);
				}
				else if (key.equalsIgnoreCase("ValidFrom")) {
					r.startDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("ValidTo")) {
					r.endDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("RegTime")) {
					r.createdDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				else if (key.equalsIgnoreCase("ModiTime")) {
					// parsed but not stored in the record
					final String dateString = jo.optString(key);
					final Date date = TextUtil.parseMsDateAlt(dateString);
				}
				else if (key.equalsIgnoreCase("ServerTime")) {
					r.updatedDate = TextUtil.parseMsDateAlt(jo.optString(key));
				}
				
			}
		}
		return r.isValid() ? r : null;
	}
	
	public BlockRegisterProductJson() {
		blockRegisterProducts = new EventList();
	}
	
	public EventList blockRegisterProducts;
	/**
	 * Drops objects that fromJson rejects, so the list holds only valid records.
	 */
	@Override
	public void parseItem(JSONObject jo) {
		Event2 r = fromJson(jo);
		if (r != null) blockRegisterProducts.add(r);
	}

}
