/*
 * Turns JSON sync items into Visit objects and keeps the valid ones in batchStocks as each item
 * reaches parseItem.
 */
package sk.alsato.tanzanit.batch;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.visit.Visit;
import sk.alsato.tanzanit.model.visit.VisitList;

public class BatchStockParser extends SyncResponse {
	
	public VisitList batchStocks;
	
	public BatchStockParser() {
		super();
		batchStocks = new VisitList();
	}

	@Override
	public void parseItem(JSONObject item) {
		Visit b = parseBatchStock(item);
		if (b != null) {
			batchStocks.add(b);
		}
	}

	/**
	 * Walks every property name case-insensitively and skips JSON nulls, so key order and casing
	 * do not matter: BatchId goes to priority, RegTime to startDate and ServerTime to endDate.
	 * Returns null when the filled Visit fails isValid, and parseItem drops such items.
	 */
	public static Visit parseBatchStock(JSONObject item) {
		Visit visitTask = new Visit();
		JSONArray propertyNames = item.names();
		for (int i = 0; i < propertyNames.length(); i++) {
			String propertyName = propertyNames.optString(i);
			if (propertyName != null && !item.isNull(propertyName)) {
				if (propertyName.equalsIgnoreCase("BatchId"))
					visitTask.priority = item.optInt(propertyName);
				else if (propertyName.equalsIgnoreCase("RegTime"))
					visitTask.startDate = TextUtil.parseMsDateAlt(item.optString(propertyName));
				else if (propertyName.equalsIgnoreCase("ModiTime"))
					// parsed but not stored
					TextUtil.parseMsDateAlt(item.optString(propertyName));
				else if (propertyName.equalsIgnoreCase("ServerTime"))
					visitTask.endDate = TextUtil.parseMsDateAlt(item.optString(propertyName));
			}
		}
		if (!visitTask.isValid())
			visitTask = null;
		return visitTask;
	}

}
