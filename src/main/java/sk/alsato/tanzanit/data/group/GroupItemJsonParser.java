/*
 * Turns each JSON object of a sync response into a Voucher and keeps only those that pass isValid.
 * parseItem is the SyncResponse hook: it calls parseGroupItem for one object and appends any
 * non-null result to items. Keys are matched case-insensitively, and unknown keys and JSON null
 * values are skipped.
 */
package sk.alsato.tanzanit.data.group;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.coupon.Voucher;
import sk.alsato.tanzanit.f.coupon.VoucherList;

/**
 * grp_GroupItem rows, mapped the way GroupItemDao writes them: GroupItemId to id, GroupId to
 * status, Name to code, Code to name, RegTime to createdDate and ServerTime to expiryDate.
 */
public class GroupItemJsonParser extends SyncResponse {
    /**
     * Holds the valid Vouchers in the order parseItem received them; rejected objects never get
     * here.
     */
    public VoucherList items = new VoucherList();

    public static Voucher parseGroupItem(JSONObject json) {
        Voucher result = new Voucher();

        JSONArray names = json.names();
        for (int n = 0; n < names.length(); n++) {
            String name = names.optString(n);

            // A JSON null is skipped, so that field keeps the value the new Voucher had instead of
            // whatever optInt or optString would give for null.
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("GroupItemId")) {
                    result.id = json.optInt(name);
                } else if (name.equalsIgnoreCase("GroupId")) {
                    result.status = json.optInt(name);
                } else if (name.equalsIgnoreCase("Name")) {
                    result.code = json.optString(name);
                } else if (name.equalsIgnoreCase("Code")) {
                    result.name = json.optString(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    // Both dates are read as strings and converted by parseMsDateAlt.
                    result.createdDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    result.expiryDate = TextUtil.parseMsDateAlt(json.optString(name));
                }
            }
        }

        // A Voucher that isValid rejects is dropped whole and returns null, so callers never see a
        // partly filled one.
        return result.isValid() ? result : null;
    }

    @Override
    public void parseItem(JSONObject json) {
        Voucher item = parseGroupItem(json);
        if (item != null) {
            items.add(item);
        }
    }
}
