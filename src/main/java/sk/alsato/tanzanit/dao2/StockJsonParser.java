/*
 * Parses stock rows from sync JSON into Contract records; parseItem keeps in stocks only those
 * that pass isValid.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Contract;
import sk.alsato.tanzanit.records.ContractList;

public class StockJsonParser extends SyncResponse {
	
	public StockJsonParser() {
		this.stocks = new ContractList();
	}

	public ContractList stocks;

	/**
	 * Matches keys case-insensitively: StockId goes to kind, RegisterId to count, Name to title,
	 * RegTime to startDate and ServerTime to endDate. JSON nulls and unrecognised keys are
	 * skipped, so their fields keep their defaults. Returns null for an invalid record.
	 */
	public static Contract parseStock(JSONObject row) {
		String property;
		Contract stock = new Contract();
		JSONArray names = row.names();
		for (int i = 0; i < names.length(); ++i) {
			property = names.optString(i);
			if (property == null || row.isNull(property))
				continue;
			if (property.equalsIgnoreCase("StockId")) {
				stock.kind = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("RegisterId")) {
				stock.count = row.optInt(property);
			}
			else if (property.equalsIgnoreCase("Name")) {
				stock.title = row.optString(property);
			}
			else if (property.equalsIgnoreCase("RegTime")) {
				stock.startDate = TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ModiTime")) {
				// parsed but not stored
				TextUtil.parseMsDateAlt(row.optString(property));
			}
			else if (property.equalsIgnoreCase("ServerTime")) {
				stock.endDate = TextUtil.parseMsDateAlt(row.optString(property));
			}
		}
		return stock.isValid() ? stock : null;
	}

	@Override
	public void parseItem(JSONObject row) {
		Contract stock = StockJsonParser.parseStock(row);
		if (stock != null)
			this.stocks.add(stock);
	}
}
