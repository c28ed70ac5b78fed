/*
 * Parses sync rows into YearMonth register entries and keeps the valid ones in registers. Keys are
 * matched without regard to case. RegisterId, ProductId and Month fill startHour, endHour and
 * yearMonth, and Quantity and Amount fill rate and factor. RegTime and ServerTime fill startDate
 * and endDate, the same fields SaleRegisterDao writes to its table.
 */
package sk.alsato.tanzanit.sale2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.sale.YearMonth;
import sk.alsato.tanzanit.sale.YearMonthList;

public class SaleRegisterSync extends SyncResponse {

	public YearMonthList registers = new YearMonthList();
	
	public static YearMonth parseSaleRegister(JSONObject obj) {
		YearMonth register = new YearMonth();
				
		String name;
		JSONArray names = obj.names();
		
		for (int index = 0; index < names.length(); index++) {			
			name = names.optString(index);			
			if (name == null) {
				continue;
			}
			
			// A key with a JSON null value leaves its field as the new YearMonth set it.
			if (obj.isNull(name)) {
				continue;
			}
			
			if (name.equalsIgnoreCase("RegisterId")) {
				register.startHour  = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("ProductId")) {
				register.endHour  = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("Month")) {
				register.yearMonth  = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("RegTime")) {
				register.startDate = TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("Quantity")) {
				register.rate  = obj.optDouble(name);				
			}
			else if (name.equalsIgnoreCase("Amount")) {
				register.factor  = obj.optDouble(name);				
			}
			else if (name.equalsIgnoreCase("ServerTime")) {
				register.endDate = TextUtil.parseMsDateAlt(obj.optString(name));				
			}
		}
		
		// A row that fails isValid yields null, which parseItem drops instead of adding to
		// registers.
		if (!register.isValid()) {
			return null;
		}
		else {
			return register;			
		}
	}	
	
	@Override
	public void parseItem(JSONObject obj) {
		YearMonth register = parseSaleRegister(obj);
		
		if (register != null) {
			registers.add(register);						
		}
	}
}
