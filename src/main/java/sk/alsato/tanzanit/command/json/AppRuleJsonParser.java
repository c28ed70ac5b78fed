/*
 * Collects AppRule objects from JSON rule records received during synchronisation. parseItem hands
 * each JSON object to parseRule, which copies recognised keys into a new AppRule and returns null
 * when the result fails validation. Only non-null rules are appended to the rules list, which the
 * constructor creates empty.
 */
package sk.alsato.tanzanit.command.json;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model6.AppRule;
import sk.alsato.tanzanit.model6.ItemSummaryList;

public class AppRuleJsonParser extends SyncResponse
{
	// tabela s  prebratymi riadkami
	public ItemSummaryList rules;

	public AppRuleJsonParser()
	{
		rules = new ItemSummaryList();
	}

	public static AppRule parseRule(JSONObject jobj)
	{
		AppRule rw = new AppRule();

		JSONArray json = jobj.names();
		for (int i = 0; i < json.length(); i++) {
			String key = json.optString(i);
			// Keys holding JSON null are skipped, leaving the field at its default.
			if ((key == null) || (jobj.isNull(key)))
				continue;

				// Key names are compared without regard to case, so appruleid and AppRuleId both
				// fill appRuleId; keys not listed here are ignored.
				if (key.equalsIgnoreCase("AppRuleId")) {
					rw.appRuleId = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("TypeId")) {
					rw.typeId = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("ClientId")) {
					rw.clientId = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("Name")) {
					rw.name = jobj.optString(key);
				} else
				if (key.equalsIgnoreCase("PartTypeId")) {
					rw.partTypeId = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("PartId")) {
					rw.partId = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("ValueInt")) {
					rw.valueInt = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("ValueNumeric")) {
					rw.valueNumeric = jobj.optDouble(key);
				} else
				if (key.equalsIgnoreCase("ValueChar")) {
					rw.valueChar = jobj.optString(key);
				} else
				if (key.equalsIgnoreCase("ValueDateTime")) {
					// Dates arriving in JSON go through parseMsDateAlt, not the ISO pattern the
					// DAO uses for stored rows.
					rw.valueDateTime = TextUtil.parseMsDateAlt(jobj.optString(key));
				} else
				if (key.equalsIgnoreCase("RegTime")) {
					rw.regTime = TextUtil.parseMsDateAlt(jobj.optString(key));
				} else
				if (key.equalsIgnoreCase("ModiTime")) {
					TextUtil.parseMsDateAlt(jobj.optString(key));
				} else
				if (key.equalsIgnoreCase("State")) {
					rw.state = jobj.optInt(key);
				} else
				if (key.equalsIgnoreCase("ServerTime")) {
					rw.serverTime = TextUtil.parseMsDateAlt(jobj.optString(key));
				}
				// else ignoruj ineho
		}

		// finalna validacia
		if (!rw.isValid()) rw = null;

		return rw;
	}

	@Override
	public void parseItem(JSONObject jobj)
	{
		AppRule rw = parseRule(jobj);
		// Rules that fail validation are dropped here, never stored as null entries.
		if (rw != null) {
			rules.add(rw);
		}
	}
}
