/*
 * Parses Schedule records from sync JSON: parseSpec reads one object, and parseItem, the
 * SyncResponse callback, appends each valid record to items.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.Schedule;
import sk.alsato.tanzanit.f.questionnaires.ScheduleList;

public class RegisterSpecJson extends SyncResponse {
	public ScheduleList items = new ScheduleList();
	
	public static Schedule parseSpec(JSONObject jo) {
		Schedule item = new Schedule();
		
		JSONArray names = jo.names();
		for(int i = 0; i < names.length(); i++) {
			String name = names.optString(i);
			// Keys match case-insensitively, unknown keys and JSON null values are skipped, and
			// only ProfileId, SpecId, RegTime and ServerTime are stored on the item.
			if(name == null || jo.isNull(name))
				continue;
			
			if(name.equalsIgnoreCase("ProfileId")) item.profileId = jo.optInt(name);
			else if(name.equalsIgnoreCase("SpecId")) item.specId = jo.optInt(name);
			else if(name.equalsIgnoreCase("RegTime")) item.regTime = TextUtil.parseMsDateAlt(jo.optString(name));
			else if(name.equalsIgnoreCase("ModiTime")) TextUtil.parseMsDateAlt(jo.optString(name));
			else if(name.equalsIgnoreCase("ServerTime")) item.serverTime = TextUtil.parseMsDateAlt(jo.optString(name));
		}
		
		// An invalid record comes back as null and parseItem leaves it out.
		return item.isValid() ? item : null;
	}
	
	@Override
	public void parseItem(JSONObject jo) {
		Schedule item = parseSpec(jo);
		if(item != null)
			items.add(item);
	}
}
