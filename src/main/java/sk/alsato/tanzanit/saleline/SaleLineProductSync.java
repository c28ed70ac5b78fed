/*
 * Converts sync rows for sale-line products into Voucher objects and collects those that pass
 * isValid in products, in the order parseItem receives them. Keys are compared without regard to
 * case. Keys with a JSON null value are skipped, so their fields keep the new Voucher's values.
 * RegTime and ServerTime are parsed into dateFrom and dateTo.
 */
package sk.alsato.tanzanit.saleline;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.schedule.Voucher;
import sk.alsato.tanzanit.schedule.VoucherList;

/**
 * Parses sync rows into Vouchers. SaleLineId goes to id, ProductId to flag, RegTime to
 * startDate and ServerTime to endDate.
 */
public class SaleLineProductSync extends SyncResponse {

	public VoucherList products = new VoucherList();
	
	public static Voucher parseSaleLineProduct(JSONObject obj) {
		Voucher product = new Voucher();
		
		String name;
		JSONArray names = obj.names();
		
		for (int index = 0; index < names.length(); index++) {			
			name = names.optString(index);			
			if (name == null) {
				continue;
			}
			
			if (obj.isNull(name)) {
				continue;
			}
			
			if (name.equalsIgnoreCase("SaleLineId")) {
				product.id = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("ProductId")) {
				product.flag = obj.optInt(name);				
			}
			else if (name.equalsIgnoreCase("RegTime")) {
				product.dateFrom = TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ModiTime")) {
				TextUtil.parseMsDateAlt(obj.optString(name));
			}
			else if (name.equalsIgnoreCase("ServerTime")) {
				product.dateTo = TextUtil.parseMsDateAlt(obj.optString(name));				
			}
		}
		
		// An invalid voucher becomes null, and parseItem adds nothing for it. The id and flag
		// fields set above are the ones SaleLineProductDao binds as SaleLineId and ProductId.
		if (!product.isValid()) {
			return null;
		}
		else {
			return product;			
		}
	}	
	
	@Override
	public void parseItem(JSONObject obj) {
		Voucher product = parseSaleLineProduct(obj);
		
		if (product != null) {
			products.add(product);						
		}		
	}
}
