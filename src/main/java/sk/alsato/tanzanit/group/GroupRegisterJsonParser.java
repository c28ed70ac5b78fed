/*
 * Parses group-register objects from sync JSON into Receipt items, using the field mapping that
 * GroupRegisterDao binds to columns. Keys match without regard to case, and JSON nulls and unknown
 * keys are skipped. Items that fail isValid become null and are left out of registers.
 */
package sk.alsato.tanzanit.group;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.coupon.Receipt;
import sk.alsato.tanzanit.f.coupon.ReceiptList;

public class GroupRegisterJsonParser extends SyncResponse {
    public ReceiptList registers = new ReceiptList();

    public static Receipt parseRegister(JSONObject json) {
        Receipt result = new Receipt();

        JSONArray names = json.names();
        for (int n = 0; n < names.length(); n++) {
            String name = names.optString(n);

            if(name != null && !json.isNull(name)) {
                if(name.equalsIgnoreCase("GroupRegisterId")) {
                    result.id = json.optInt(name);
                } else if(name.equalsIgnoreCase("RegisterId")) {
                    result.status = json.optInt(name);
                } else if(name.equalsIgnoreCase("GroupItemId")) {
                    result.type = json.optInt(name);
                } else if(name.equalsIgnoreCase("StateUser")) {
                    result.count = json.optInt(name);
                } else if(name.equalsIgnoreCase("RegTime")) {
                    result.issuedDate = TextUtil.parseMsDateAlt(json.optString(name));
                } else if(name.equalsIgnoreCase("ModiTime")) {
                    // parsed but not stored
                    TextUtil.parseMsDateAlt(json.optString(name));
                } else if(name.equalsIgnoreCase("State")) {
                    result.flags = json.optInt(name);
                } else if(name.equalsIgnoreCase("ServerTime")) {
                    // ServerTime is kept as the raw string rather than parsed, and
                    // GroupRegisterDao binds it to the column unchanged.
                    result.reference = json.optString(name);
                }
            }
        }

        // Returns null rather than a partial item; parseItem adds only non-null results.
        if(!result.isValid()) {
            return null;
        }

        return result;
    }

    @Override
    public void parseItem(JSONObject json) {
        Receipt item = parseRegister(json);
        if(item != null) {
            registers.add(item);
        }
    }
}
