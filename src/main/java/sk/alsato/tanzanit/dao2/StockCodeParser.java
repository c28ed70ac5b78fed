package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.ContractList2;
import sk.alsato.tanzanit.records.DistributorCode;

/**
 * Collects distributor codes from the items of a sync response. Each item is parsed on its own,
 * and items that fail validation are dropped.
 */
public class StockCodeParser extends SyncResponse {

	public ContractList2 stockCodes;

	/** Creates a new instance of this class. */
	public StockCodeParser() {
		this.stockCodes = new ContractList2();
	}

	/**
	 * Converts a JSON object to a distributor code.
	 * @param obj JSON object.
	 * @return Distributor code if the object represents a valid distributor code
	 *         or {@code null}.
	 */
	public static DistributorCode parseStockCode(JSONObject obj) {
		DistributorCode result = new DistributorCode();
		JSONArray names = obj.names();
		for (int m = 0, n = names.length(); m < n; m++) {
			String name = names.optString(m);
			// Keys with a JSON null value are skipped, so those fields keep the value a new
			// DistributorCode starts with.
			if (name == null || obj.isNull(name)) {
				continue;
			}
			// Keys match case-insensitively and unknown keys are ignored. Note that "State" fills
			// quantity and "ServerTime" fills dateDeleted.
			if (name.equalsIgnoreCase("DistributorCodeId")) {
				result.id = obj.optInt(name);
			} else if (name.equalsIgnoreCase("DistributorId")) {
				result.distributorId = obj.optInt(name);
			} else if (name.equalsIgnoreCase("RegisterId")) {
				result.registerId = obj.optInt(name);
			} else if (name.equalsIgnoreCase("StockId")) {
				result.stockId = obj.optInt(name);
			} else if (name.equalsIgnoreCase("CodeSend")) {
				result.codeSend = obj.optString(name);
			} else if (name.equalsIgnoreCase("CodeShow")) {
				result.codeShow = obj.optString(name);
			} else if (name.equalsIgnoreCase("CodeSee")) {
				result.codeSee = obj.optString(name);
			} else if (name.equalsIgnoreCase("RegTime")) {
				result.dateCreated = TextUtil.parseMsDateAlt(obj.optString(name));
			} else if (name.equalsIgnoreCase("ModiTime")) {
				// The modification time is parsed but not stored.
				TextUtil.parseMsDateAlt(obj.optString(name));
			} else if (name.equalsIgnoreCase("State")) {
				result.quantity = obj.optInt(name);
			} else if (name.equalsIgnoreCase("ServerTime")) {
				result.dateDeleted = TextUtil.parseMsDateAlt(obj.optString(name));
			}
		}
		// Validity is checked only after every key has been read, so key order does not matter.
		if (!result.isValid()) {
			return null;
		}
		return result;
	}

	/**
	 * Converts the JSON object with the attributes of a distributor code to
	 * a distributor code and adds the result to {@link #stockCodes}.
	 * @param obj JSON object.
	 */
	@Override
	public void parseItem(JSONObject obj) {
		DistributorCode stockCode = parseStockCode(obj);
		if (stockCode != null) {
			stockCodes.add(stockCode);
		}
	}
}
