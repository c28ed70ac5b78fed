/*
 * Turns each JSON row of a sync response into a Totals plan and collects the ones that pass
 * isValid in plans. parsePlanBonus walks the object's keys, matching names without regard to case
 * and skipping JSON nulls, so a field that is absent or null in the row keeps whatever the new
 * Totals starts with.
 */
package sk.alsato.tanzanit.sale2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.sale.Totals;
import sk.alsato.tanzanit.sale.TotalsList;

public class PlanBonusSync extends SyncResponse {
	
	/**
	 * Filled only through parseItem; rows rejected by parsePlanBonus never reach it.
	 */
	public TotalsList plans = new TotalsList();
	
	public static Totals parsePlanBonus(JSONObject obj) {
		Totals plan = new Totals();
		
		String name;
		JSONArray names = obj.names();
		
		for (int index = 0; index < names.length(); index++) {			
			name = names.optString(index);			
			if (name == null) {
				continue;
			}
			
			// A key present with a JSON null value is skipped, so {"PlanAmount":null} leaves
			// minimum as the new Totals set it.
			if (obj.isNull(name)) {
				continue;
			}
			
			if (name.equalsIgnoreCase("CalculateBonusId")) {
				obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("PlanAmount")) {
				plan.minimum = obj.optDouble(name);				
			}
			else if (name.equalsIgnoreCase("PlanSaleAmount")) {
				plan.maximum = obj.optDouble(name);
			}
			else if ((name.equalsIgnoreCase("PlanValueLevel")) || (name.equalsIgnoreCase("PlanValueBonus"))) {
				obj.optDouble(name);
			}
			else if (name.equalsIgnoreCase("PlanBonusAmount")) {				
				plan.average = obj.optDouble(name);
			}
			else if (name.equalsIgnoreCase("ProductSaleQuantity")) {
				plan.sum = obj.optDouble(name);				
			}
			else if (name.equalsIgnoreCase("ProductBonusAmount")) {
				plan.spread = obj.optDouble(name);
			}
			else if ((name.equalsIgnoreCase("RegTime")) || (name.equalsIgnoreCase("ModiTime")) || (name.equalsIgnoreCase("ServerTime"))) {
				TextUtil.parseMsDateAlt(obj.optString(name));
			}			
		}
		
		// Returns null rather than a partly filled plan, so callers must check for null, as
		// parseItem does.
		if (!plan.isValid()) {
			return null;
		}
		else {
			return plan;			
		}
	}
	
	@Override
	public void parseItem(JSONObject obj) {
		Totals plan = parsePlanBonus(obj);
		
		if (plan != null) {
			plans.add(plan);						
		}
	}
}
