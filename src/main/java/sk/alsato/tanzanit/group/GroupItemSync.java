/*
 * Turns JSON objects from a sync response into Voucher items: parseItem is called with each
 * object, parseGroupItem copies the recognized keys into a new Voucher, and only items that pass
 * isValid are appended to items.
 */
package sk.alsato.tanzanit.group;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.coupon.Voucher;
import sk.alsato.tanzanit.f.coupon.VoucherList;

import d.a.a.util.TextUtil;

public class GroupItemSync extends SyncResponse {

    public VoucherList items = new VoucherList();

    /**
     * Keys are matched ignoring case, and keys with JSON null values or unknown names are skipped,
     * so missing fields keep the Voucher defaults; optInt falls back to 0 when a value is not
     * numeric. If two keys differ only in case, the one listed later by names() wins.
     */
    public static Voucher parseGroupItem(JSONObject obj) {
        Voucher p = new Voucher();
        JSONArray arr = obj.names();
        for (int i = 0; i < arr.length(); i++) {
            String key = arr.optString(i);
            if (key != null && !obj.isNull(key)) {
                if (key.equalsIgnoreCase("GroupItemId")) {
                    p.id = obj.optInt(key);
                } else if (key.equalsIgnoreCase("GroupId")) {
                    p.status = obj.optInt(key);
                } else if (key.equalsIgnoreCase("Name")) {
                    p.code = obj.optString(key);
                } else if (key.equalsIgnoreCase("Code")) {
                    p.name = obj.optString(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    p.createdDate = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    p.expiryDate = TextUtil.parseMsDateAlt(obj.optString(key));
                }
            }
        }
        // Returns null so that parseItem can drop items that fail isValid.
        return (!p.isValid()) ? null : p;
    }

    @Override
    public void parseItem(JSONObject object) {
        Voucher object2 = parseGroupItem(object);
        if (object2 != null)
            items.add(object2);
    }
}
