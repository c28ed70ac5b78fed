/*
 * Builds Contract objects from JSON sync items and keeps the valid ones in values as each item
 * reaches parseItem.
 */
package sk.alsato.tanzanit.sale2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.sale.Contract;
import sk.alsato.tanzanit.sale.ContractList;

public class StockValueParser extends SyncResponse {
	
	public ContractList values;
	
	public StockValueParser() {
		super();
		values = new ContractList();
	}

	@Override
	public void parseItem(JSONObject item) {
		Contract b = parseValue(item);
		if (b != null) {
			values.add(b);
		}
	}
	
	/**
	 * Reads properties in any order and casing, ignoring JSON nulls and unknown keys: PositionId
	 * goes to term, BrandId to periods, Month to months, Value to fee as a double, RegTime to
	 * signedOn and ServerTime to endsOn. A value that cannot be read as a number gives optInt's 0
	 * or optDouble's NaN. Returns null when isValid rejects the contract.
	 */
	public static Contract parseValue(JSONObject item) {
		Contract b = new Contract();
		JSONArray propertyNames = item.names();
		for (int i = 0; i < propertyNames.length(); i++) {
			String propertyName = propertyNames.optString(i);
			if (propertyName != null && !item.isNull(propertyName)) {
				if (propertyName.equalsIgnoreCase("PositionId"))
					b.term = item.optInt(propertyName);
				else if (propertyName.equalsIgnoreCase("BrandId"))
					b.periods = item.optInt(propertyName);
				else if (propertyName.equalsIgnoreCase("Month"))
					b.months = item.optInt(propertyName);
				else if (propertyName.equalsIgnoreCase("Value"))
					b.fee = item.optDouble(propertyName);
				else if (propertyName.equalsIgnoreCase("RegTime"))
					b.signedOn = TextUtil.parseMsDateAlt(item.optString(propertyName));
				else if (propertyName.equalsIgnoreCase("ModiTime"))
					// parsed but not stored
					TextUtil.parseMsDateAlt(item.optString(propertyName));
				else if (propertyName.equalsIgnoreCase("ServerTime"))
					b.endsOn = TextUtil.parseMsDateAlt(item.optString(propertyName));
			}
		}
		if (!b.isValid())
			b = null;
		return b;
	}



}
