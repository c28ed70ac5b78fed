/*
 * Turns plan rows from sync JSON into Ticket2 records gathered in plans; parseItem adds only those
 * rows that pass isValid.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.SessionList;
import sk.alsato.tanzanit.records.Ticket2;

public class PlanJsonParser extends SyncResponse {
	
	public PlanJsonParser() {
		this.plans = new SessionList();
	}

	public SessionList plans;

	/**
	 * Keys are matched case-insensitively; JSON nulls and unknown keys are skipped. PlanId goes to
	 * number, Name to title, ValidFrom to opened, ValidTo to closed, RegTime to updated, State to
	 * priority and ServerTime to due. If two keys differ only in case, the later one in names()
	 * order wins. Returns null for an invalid plan.
	 */
	public static Ticket2 parsePlan(JSONObject row) {
		String property;
		Ticket2 plan = new Ticket2();
		JSONArray names = row.names();
		for (int i = 0; i < names.length(); ++i) {
			property = names.optString(i);
			if (property == null || row.isNull(property))
				continue;
			if (property.equalsIgnoreCase("PlanId")) {
				plan.number = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("Name")) {
				plan.title = row.optString(property);
			}
			else if (property.equalsIgnoreCase("ValidFrom")) {
				plan.opened = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ValidTo")) {
				plan.closed = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("RegTime")) {
				plan.updated = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ModiTime")) {
				// parsed but not stored
				TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("State")) {
				plan.priority = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("ServerTime")) {
				plan.due = TextUtil.parseMsDateAlt(row.optString(property));
			}
		}
		return plan.isValid() ? plan : null;
	}

	@Override
	public void parseItem(JSONObject row) {
		Ticket2 plan = PlanJsonParser.parsePlan(row);
		if (plan != null)
			this.plans.add(plan);
	}
}
