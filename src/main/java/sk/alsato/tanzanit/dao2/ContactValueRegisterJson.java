/*
 * Converts register JSON objects to Refund records and back. parseItem adds each valid parsed
 * register to registers and drops invalid ones. Keys match case-insensitively; null values and
 * unknown keys are skipped. toJson nests the linked Invoice2 under ContactValue through
 * ContactValueJson.toJson, and toJsonArray serialises a whole list in iteration order.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.records.Refund;
import sk.alsato.tanzanit.records.RefundList;

public class ContactValueRegisterJson extends SyncResponse {

    /**
     * Holds only registers that passed isValid.
     */
    public RefundList registers = new RefundList();

    @Override
    public void parseItem(JSONObject obj) {
        Refund register = parseRegister(obj);
        if (register != null) {
            registers.add(register);
        }
    }

    /**
     * Keys map to fields as follows: RegisterId to id, TypeId to paymentId, ContactValueId to
     * amount, Note to reason, and RegTime, ModiTime and ServerTime to requestedDate, processedDate
     * and approvedDate.
     */
    public static Refund parseRegister(JSONObject obj) {
        Refund register = new Refund();

        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            if (key == null || obj.isNull(key)) continue;
            if (key.equalsIgnoreCase("RegisterId"))
                register.id = obj.optInt(key);
            else if (key.equalsIgnoreCase("TypeId"))
                register.paymentId = obj.optInt(key);
            else if (key.equalsIgnoreCase("ContactValueId"))
                register.amount = obj.optInt(key);
            else if (key.equalsIgnoreCase("Note"))
                register.reason = obj.optString(key);
            else if (key.equalsIgnoreCase("RegTime"))
                register.requestedDate = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ModiTime"))
                register.processedDate = TextUtil.parseMsDateAlt(obj.optString(key));
            else if (key.equalsIgnoreCase("ServerTime"))
                register.approvedDate = TextUtil.parseMsDateAlt(obj.optString(key));
        }

        return register.isValid() ? register : null;
    }

    /**
     * Zero ids and an empty reason are omitted. ModiTime takes approvedDate, which parsing fills
     * from ServerTime, when set and otherwise processedDate; ServerTime itself is never written.
     */
    public static JSONObject toJson(Refund register) throws JSONException {
        JSONObject obj = new JSONObject();
        if (register.id != 0) obj.put("RegisterId", register.id);
        if (register.paymentId != 0) obj.put("TypeId", register.paymentId);
        if (register.amount != 0) obj.put("ContactValueId", register.amount);
        if (!TextUtil.isEmpty(register.reason)) obj.put("Note", register.reason);
        if (register.requestedDate != null) obj.put("RegTime", TextUtil.formatMsDateAlt(register.requestedDate));
        if (register.approvedDate != null) {
            obj.put("ModiTime", TextUtil.formatMsDateAlt(register.approvedDate));
        } else if (register.processedDate != null) {
            obj.put("ModiTime", TextUtil.formatMsDateAlt(register.processedDate));
        }

        Invoice2 invoice2 = register.invoice;
        // Without a linked invoice the ContactValue key is left out entirely.
        if (invoice2 != null)
            obj.put("ContactValue", ContactValueJson.toJson(invoice2));

        return obj;
    }

    /**
     * Records keep their list order, and a JSONException from any one of them aborts the whole
     * array.
     */
    public static JSONArray toJsonArray(RefundList registers) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Refund r : registers) {
            JSONObject obj = toJson(r);
            arr.put(obj);
        }

        return arr;
    }

}
