/*
 * Parses register plan rows from sync JSON into Product records, with the same field mapping as
 * RegisterPlanDao, and parseItem collects the valid ones in registerPlans.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Product;
import sk.alsato.tanzanit.records.ProductList;

public class RegisterPlanJsonParser extends SyncResponse {
	
	public RegisterPlanJsonParser() {
		this.registerPlans = new ProductList();
	}

	public ProductList registerPlans;

	/**
	 * Keys are compared case-insensitively; JSON nulls and unknown keys are skipped, so an id
	 * absent from the row keeps its default. Value is read with optDouble, which gives NaN when
	 * the value is not numeric. RegTime becomes createdDate and ServerTime becomes updatedDate.
	 * Returns null when isValid rejects the record.
	 */
	public static Product parseRegisterPlan(JSONObject row) {
		String property;
		Product registerPlan = new Product();
		JSONArray names = row.names();
		for (int i = 0; i < names.length(); ++i) {
			property = names.optString(i);
			if (property == null || row.isNull(property))
				continue;
			if (property.equalsIgnoreCase("PlanId")) {
				registerPlan.id = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("RegisterId")) {
				registerPlan.categoryId = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("GroupId")) {
				registerPlan.stock = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("BrandId")) {
				registerPlan.weight = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("Value")) {
				registerPlan.price = row.optDouble(property);
			}
			else if (property.equalsIgnoreCase("RegTime")) {
				registerPlan.createdDate = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ModiTime")) {
				// parsed but not stored
				TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ServerTime")) {
				registerPlan.updatedDate = TextUtil.parseMsDateAlt(row.optString(property));
			}
		}
		return registerPlan.isValid() ? registerPlan : null;
	}

	@Override
	public void parseItem(JSONObject row) {
		Product registerPlan = RegisterPlanJsonParser.parseRegisterPlan(row);
		if (registerPlan != null)
			this.registerPlans.add(registerPlan);
	}
}
