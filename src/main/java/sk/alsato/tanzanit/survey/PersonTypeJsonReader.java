/*
 * Turns JSON objects from a sync response into Coupon objects and keeps those that pass validation
 * in personTypes. parsePersonType maps EnquiryId to couponId, TypeId to value, RegTime to issued
 * and ServerTime to expires. parseItem adds each accepted result to the list.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Coupon;
import sk.alsato.tanzanit.model4.CouponList;

public class PersonTypeJsonReader extends SyncResponse {
    public CouponList personTypes = new CouponList();

    public static Coupon parsePersonType(JSONObject payload) {
        Coupon coupon = new Coupon();

        // Keys are matched ignoring case. JSON null values and keys outside the known names are
        // skipped, so those fields keep their Coupon defaults.
        JSONArray names = payload.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name == null || payload.isNull(name)) {
                continue;
            }

            if (name.equalsIgnoreCase("EnquiryId")) {
                coupon.couponId = payload.optInt(name);
            } else if (name.equalsIgnoreCase("TypeId")) {
                coupon.value = payload.optInt(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                coupon.issued = TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                // ModiTime is parsed but not stored
                TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                coupon.expires = TextUtil.parseMsDateAlt(payload.optString(name));
            }
        }

        // A coupon rejected by isValid yields null, which parseItem drops.
        return !coupon.isValid() ? null : coupon;
    }

    @Override
    public void parseItem(JSONObject payload) {
        Coupon personType = parsePersonType(payload);
        if (personType == null) {
            return;
        }

        personTypes.add(personType);
    }
}
