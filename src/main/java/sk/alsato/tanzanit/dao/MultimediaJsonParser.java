/*
 * Turns JSON objects from a sync response into Invoice objects for multimedia and collects them in
 * multimediaList through the parseItem override. The keys map the same way as MultimediaDao's
 * columns: MultimediaId to number, Name to customer, RegTime to issued, State to status and
 * ServerTime to due. NameASCII is not read here; MultimediaDao derives it from the name when it
 * binds a row.
 */
package sk.alsato.tanzanit.dao;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model3.Invoice;
import sk.alsato.tanzanit.model3.InvoiceList;

public class MultimediaJsonParser extends SyncResponse {
	
	/**
	 * Accumulates across every parseItem call on the same instance.
	 */
	public InvoiceList multimediaList = new InvoiceList();
	
	/**
	 * Static, so it can convert a single object without a parser instance. Keys are matched
	 * without regard to case, JSON nulls are skipped, and unknown keys are ignored.
	 */
	public static Invoice parseMultimedia(JSONObject item) {
		Invoice multimedia = new Invoice();

		JSONArray names = item.names();
		for (int fi = 0; fi < names.length(); fi++) {
			String key = names.optString(fi);
			if ((key == null) || (item.isNull(key))) {
				// skip
			} else if (key.equalsIgnoreCase("MultimediaId")) {
				multimedia.number = item.optInt(key);
			} else if (key.equalsIgnoreCase("Name")) {
				multimedia.customer = item.optString(key);
			} else if (key.equalsIgnoreCase("RegTime")) {
				// Dates arrive as text and are converted with parseMsDateAlt.
				multimedia.issued = TextUtil.parseMsDateAlt(item.optString(key));
			} else if (key.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(item.optString(key));
			} else if (key.equalsIgnoreCase("State")) {
				multimedia.status = item.optInt(key);
			} else if (key.equalsIgnoreCase("ServerTime")) {
				multimedia.due = TextUtil.parseMsDateAlt(item.optString(key));
			}
		} // for each
		// Items failing isPayable yield null, and parseItem drops them rather than adding them.
		return multimedia.isPayable() ? multimedia : null;
	}

	@Override
	public void parseItem(JSONObject item) {
		Invoice multimedia = parseMultimedia(item);
		if (multimedia != null) {
			this.multimediaList.add(multimedia);
		}
	}

}
