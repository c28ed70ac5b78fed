/*
 * Turns JSON objects from a sync response into Coupon groups: each object passed to parseItem is
 * read by parseGroup and kept in groups only when the result passes isValid.
 */
package sk.alsato.tanzanit.group;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.coupon.Coupon;
import sk.alsato.tanzanit.f.coupon.CouponList;

import d.a.a.util.TextUtil;

public class GroupSync extends SyncResponse {

    public CouponList groups = new CouponList();

    /**
     * Walks every key of the object, matching names without regard to case and skipping JSON nulls
     * and unknown keys, so absent fields stay at their Coupon defaults. The field targets match
     * GroupDao.bindInsert: GroupId to id, TypeId to status, Name to code, ValidFrom to
     * createdDate, ValidTo to modifiedDate, UserId to type, RegTime to expiryDate, State to count
     * and ServerTime to validUntil. A non-numeric id value reads as 0 through optInt.
     */
    public static Coupon parseGroup(JSONObject obj) {
        Coupon p = new Coupon();
        JSONArray arr = obj.names();
        for (int i = 0; i < arr.length(); i++) {
            String key = arr.optString(i);
            if (key != null && !obj.isNull(key)) {
                if (key.equalsIgnoreCase("GroupId")) {
                    p.id = obj.optInt(key);
                } else if (key.equalsIgnoreCase("TypeId")) {
                    p.status = obj.optInt(key);
                } else if (key.equalsIgnoreCase("Name")) {
                    p.code = obj.optString(key);
                } else if (key.equalsIgnoreCase("ValidFrom")) {
                    p.createdDate = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ValidTo")) {
                    p.modifiedDate = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("UserId")) {
                    p.type = obj.optInt(key);
                } else if (key.equalsIgnoreCase("RegTime")) {
                    p.expiryDate = TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("ModiTime")) {
                    TextUtil.parseMsDateAlt(obj.optString(key));
                } else if (key.equalsIgnoreCase("State")) {
                    p.count = obj.optInt(key);
                } else if (key.equalsIgnoreCase("ServerTime")) {
                    p.validUntil = TextUtil.parseMsDateAlt(obj.optString(key));
                }
            }
        }
        // Returns null so that parseItem can drop groups that fail isValid.
        return (!p.isValid()) ? null : p;
    }

    @Override
    public void parseItem(JSONObject object) {
        Coupon object2 = parseGroup(object);
        if (object2 != null)
            groups.add(object2);
    }
}
