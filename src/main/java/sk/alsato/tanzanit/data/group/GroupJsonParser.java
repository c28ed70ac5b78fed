/*
 * Turns each JSON object of a sync response into a Coupon and keeps only those that pass isValid.
 * parseItem is the SyncResponse hook: it calls parseGroup for one object and appends any non-null
 * result to groups. Nine keys are matched case-insensitively, and unknown keys and JSON null
 * values are ignored.
 */
package sk.alsato.tanzanit.data.group;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.coupon.Coupon;
import sk.alsato.tanzanit.f.coupon.CouponList;

/**
 * grp_Group rows, mapped the way GroupDao writes them: GroupId to id, TypeId to status, Name to
 * code, ValidFrom to createdDate, ValidTo to modifiedDate, UserId to type, RegTime to expiryDate,
 * State to count and ServerTime to validUntil.
 */
public class GroupJsonParser extends SyncResponse {
    /**
     * Holds the valid Coupons in the order parseItem received them.
     */
    public CouponList groups = new CouponList();

    public static Coupon parseGroup(JSONObject json) {
        Coupon result = new Coupon();

        JSONArray names = json.names();
        for (int n = 0; n < names.length(); n++) {
            String name = names.optString(n);

            // Null values are skipped, so those fields keep the value the new Coupon had. Key
            // order in the JSON does not matter, because each key is handled on its own.
            if (name != null && !json.isNull(name)) {
                if (name.equalsIgnoreCase("GroupId")) {
                    result.id = json.optInt(name);
                } else if (name.equalsIgnoreCase("TypeId")) {
                    result.status = json.optInt(name);
                } else if (name.equalsIgnoreCase("Name")) {
                    result.code = json.optString(name);
                } else if (name.equalsIgnoreCase("ValidFrom")) {
                    // The four date keys are read as strings and converted by parseMsDateAlt.
                    result.createdDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("ValidTo")) {
                    result.modifiedDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("UserId")) {
                    // The integer UserId goes into type, and State goes into count further down.
                    result.type = json.optInt(name);
                } else if (name.equalsIgnoreCase("RegTime")) {
                    result.expiryDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if (name.equalsIgnoreCase("State")) {
                    result.count = json.optInt(name);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    result.validUntil = TextUtil.parseMsDateAlt(json.optString(name));
                }
            }
        }

        // An object that fails isValid gives null, and parseItem then leaves it out of groups.
        return result.isValid() ? result : null;
    }

    /**
     * Called once per JSON object; a null from parseGroup is dropped without an error.
     */
    @Override
    public void parseItem(JSONObject json) {
        Coupon item = parseGroup(json);
        if (item != null) {
            groups.add(item);
        }
    }
}
