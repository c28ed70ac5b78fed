/*
 * Parses sync rows into Ticket objects and keeps those that pass isValid in positions. Keys are
 * matched without regard to case, and JSON nulls are skipped. PositionId goes to fromIndex, UserId
 * to toIndex, RegTime to startDate and ServerTime to endDate, and other keys are ignored.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Ticket;
import sk.alsato.tanzanit.schedule.TicketList;

public class PositionSync extends SyncResponse {

	/**
	 * Grows by one entry for each accepted row passed to parseItem.
	 */
	public TicketList positions = new TicketList();
	
	public static Ticket parsePosition(JSONObject obj) {
		Ticket position = new Ticket();
		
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
			
			if (name.equalsIgnoreCase("PositionId")) {
				position.fromIndex = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("UserId")) {
				position.toIndex = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("RegTime")) {
				position.startDate = TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ServerTime")) {
				position.endDate = TextUtil.parseMsDateAlt(obj.optString(name));				
			}
		}
		
		// Returns null for an invalid ticket; parseItem adds only results that are not null.
		if (!position.isValid()) {
			return null;
		}
		else {
			return position;			
		}
	}	
	
	@Override
	public void parseItem(JSONObject obj) {
		Ticket position = parsePosition(obj);
		
		if (position != null) {
			positions.add(position);						
		}		
	}
}
