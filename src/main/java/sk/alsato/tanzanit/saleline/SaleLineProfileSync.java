/*
 * Converts sync rows for sale-line profiles into Item objects and keeps the valid ones in
 * profiles. Keys are compared without regard to case, and keys with JSON null values are skipped.
 * RegTime and ServerTime are parsed into dateFrom and dateTo, and keys not listed are ignored.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Item;
import sk.alsato.tanzanit.schedule.ItemList;

/**
 * Parses sync rows into Items. SaleLineId goes to id, ProfileId to flag, RegTime to
 * startDate and ServerTime to endDate.
 */
public class SaleLineProfileSync extends SyncResponse {

	public ItemList profiles = new ItemList();
	
	public static Item parseSaleLineProfile(JSONObject obj) {
		Item profile = new Item();
		
		String name;
		JSONArray names = obj.names();
		
		for (int index = 0; index < names.length(); index++) {			
			name = names.optString(index);			
			if (name == null) {
				continue;
			}
			
			if (obj.isNull(name)) {
				continue;
			}
			
			if (name.equalsIgnoreCase("SaleLineId")) {
				profile.id = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("ProfileId")) {
				profile.flag = obj.optInt (name);				
			}
			else if (name.equalsIgnoreCase("RegTime")) {
				profile.dateFrom = TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ServerTime")) {
				profile.dateTo = TextUtil.parseMsDateAlt(obj.optString(name));				
			}
		}
		
		// Rows that fail isValid return null and are left out by parseItem. Accepted Items carry
		// id and flag, which SaleLineProfileDao binds as SaleLineId and ProfileId.
		if (!profile.isValid()) {
			return null;
		}
		else {
			return profile;			
		}
	}	
	
	@Override
	public void parseItem(JSONObject obj) {
		Item profile = parseSaleLineProfile(obj);
		
		if (profile != null) {
			profiles.add(profile);						
		}		
	}
}
