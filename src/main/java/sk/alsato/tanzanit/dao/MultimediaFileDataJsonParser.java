/*
 * Turns JSON objects from a sync response into Order objects that describe multimedia file data,
 * and collects them in fileDataList through the parseItem override. Keys are matched without
 * regard to case, keys with JSON null values are skipped, and unknown keys are ignored. The field
 * mapping is the same one MultimediaFileDataDao uses for its columns, plus FileDataBase64, which
 * goes to code.
 */
package sk.alsato.tanzanit.dao;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model3.Order;
import sk.alsato.tanzanit.model3.OrderList;

public class MultimediaFileDataJsonParser extends SyncResponse {
	/**
	 * Accumulates across every parseItem call on the same instance.
	 */
	public OrderList fileDataList = new OrderList();
	
	/**
	 * Static, so it can convert a single object without a parser instance. Example: {"rowid": 3,
	 * "Master": null} sets number to 3 and leaves lineId at its default, because the null value is
	 * skipped.
	 */
	public static Order parseFileData(JSONObject item) {
		Order itemOrderLine = new Order();

		JSONArray names = item.names();
		for (int fi = 0; fi < names.length(); fi++) {
			String key = names.optString(fi);
			if ((key == null) || (item.isNull(key))) {
				// skip
			} else if (key.equalsIgnoreCase("RowId")) {
				itemOrderLine.number = item.optInt(key);
			} else if (key.equalsIgnoreCase("MultimediaId")) {
				itemOrderLine.quantity = item.optInt(key);
			} else if (key.equalsIgnoreCase("FileDataId")) {
				itemOrderLine.priority = item.optInt(key);
			} else if (key.equalsIgnoreCase("Position")) {
				itemOrderLine.weight = item.optInt(key);
			} else if (key.equalsIgnoreCase("Master")) {
				itemOrderLine.lineId = item.optInt(key);
			} else if (key.equalsIgnoreCase("RegTime")) {
				// Dates arrive as text and are converted with parseMsDateAlt, not the pattern the
				// DAO uses for its columns.
				itemOrderLine.ordered = TextUtil.parseMsDateAlt(item.optString(key));
			} else if (key.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(item.optString(key));
			} else if (key.equalsIgnoreCase("Extension")) {
				itemOrderLine.label = item.optString(key);
			} else if (key.equalsIgnoreCase("ServerTime")) {
				itemOrderLine.shipped = TextUtil.parseMsDateAlt(item.optString(key));
			} else if (key.equalsIgnoreCase("FileDataBase64")) {
				// The text is kept exactly as received; nothing here decodes it.
				itemOrderLine.code = item.optString(key); // fileDataBase64
			}
		} // for each
		// Items failing isOpen yield null, and parseItem drops them.
		return itemOrderLine.isOpen() ? itemOrderLine : null;
	}
	
	@Override
	public void parseItem(JSONObject item) {
		
		Order orline = parseFileData(item);
		if (orline != null) {
			this.fileDataList.add(orline);
		}
	}

}
