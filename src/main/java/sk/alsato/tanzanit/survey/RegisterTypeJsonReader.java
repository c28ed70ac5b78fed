/*
 * Parses JSON register-type records into Refund objects and keeps the valid ones in registerTypes.
 * It maps EnquiryId to refundId, TypeId to paymentId, RegTime to requested and ServerTime to
 * processed, the same pairing that RegisterTypeDao writes back.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Refund;
import sk.alsato.tanzanit.model4.RefundList;

public class RegisterTypeJsonReader extends SyncResponse {
    public RefundList registerTypes = new RefundList();

    public static Refund parseRegisterType(JSONObject payload) {
        Refund registerType = new Refund();

        // Keys match ignoring case. JSON nulls and unknown keys are skipped, which leaves those
        // Refund fields at their defaults.
        JSONArray names = payload.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            if (name == null || payload.isNull(name)) {
                continue;
            }

            if (name.equalsIgnoreCase("EnquiryId")) {
                registerType.refundId = payload.optInt(name);
            } else if (name.equalsIgnoreCase("TypeId")) {
                registerType.paymentId = payload.optInt(name);
            } else if (name.equalsIgnoreCase("RegTime")) {
                registerType.requested = TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ModiTime")) {
                // ModiTime is parsed but not stored
                TextUtil.parseMsDateAlt(payload.optString(name));
            } else if (name.equalsIgnoreCase("ServerTime")) {
                registerType.processed = TextUtil.parseMsDateAlt(payload.optString(name));
            }
        }

        // null marks a record rejected by isValid, and parseItem then adds nothing.
        return !registerType.isValid() ? null : registerType;
    }

    @Override
    public void parseItem(JSONObject payload) {
        Refund registerType = parseRegisterType(payload);
        if (registerType == null) {
            return;
        }

        registerTypes.add(registerType);
    }
}
