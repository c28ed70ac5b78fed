/*
 * Converts JSON register-spec records into BookingReceipt objects and gathers the accepted ones in
 * registerSpecs. The mapping mirrors RegisterSpecDao: EnquiryId to receiptId, SpecId to bookingId,
 * RegTime to issued and ServerTime to printed. A parsed receipt can therefore go straight to
 * insertRegisterSpec or updateRegisterSpec.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.BookingReceipt;
import sk.alsato.tanzanit.model4.BookingReceiptList;

public class RegisterSpecJsonReader extends SyncResponse {
    public BookingReceiptList registerSpecs = new BookingReceiptList();

    /**
     * Keys are matched ignoring case. Keys whose value is JSON null are skipped and keep the
     * BookingReceipt default. Returns null when isValid rejects the result.
     */
    public static BookingReceipt parseRegisterSpec(JSONObject payload) {
        BookingReceipt registerSpec = new BookingReceipt();

        JSONArray names = payload.names();
        // Walks the object's own key names instead of looking up each expected key. This lets keys
        // in any letter case match, and any extra key falls through every branch and is ignored.
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name == null || payload.isNull(name)) {
                continue;
            }

            if (name.equalsIgnoreCase("EnquiryId")) {
                // optInt gives 0 when the value cannot be read as a number.
                registerSpec.receiptId = payload.optInt(name);
            } else if (name.equalsIgnoreCase("SpecId")) {
                registerSpec.bookingId = payload.optInt(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                registerSpec.issued = TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                // ModiTime is parsed but not stored
                TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                registerSpec.printed = TextUtil.parseMsDateAlt(payload.optString(name));
            }
        }

        return !registerSpec.isValid() ? null : registerSpec;
    }

    @Override
    public void parseItem(JSONObject payload) {
        // Records rejected by parseRegisterSpec are dropped. The rest are appended in the order
        // parseItem receives them.
        BookingReceipt registerSpec = parseRegisterSpec(payload);
        if (registerSpec == null) {
            return;
        }

        registerSpecs.add(registerSpec);
    }
}
