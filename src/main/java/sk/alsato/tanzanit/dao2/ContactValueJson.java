/*
 * Converts contact-value JSON objects to Invoice2 records and back. parseItem adds each object
 * that parses into a valid record to values and drops the rest. Keys match case-insensitively;
 * unknown keys and null values are skipped. toJson omits zero, empty and null fields. It writes
 * ModiTime from paidDate when set, otherwise from due, although parsing fills paidDate from
 * ServerTime and due from ModiTime.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Invoice2;
import sk.alsato.tanzanit.records.TicketList;

public class ContactValueJson extends SyncResponse {

    /**
     * Holds only records that passed isValid.
     */
    public TicketList values = new TicketList();

    @Override
    public void parseItem(JSONObject obj) {
        Invoice2 invoice = parseContactValue(obj);
        if (invoice != null) {
            values.add(invoice);
        }
    }

    /**
     * Keys map to fields as follows: ContactValueId to number, State to lineCount, TypeId to
     * status, Name to reference, and RegTime, ModiTime and ServerTime to issued, due and paidDate.
     */
    public static Invoice2 parseContactValue(JSONObject obj) {
        Invoice2 invoice = new Invoice2();
        JSONArray names = obj.names();

        for (int i = 0; i < names.length(); i++) {
            String key = names.optString(i);
            // Skipped keys leave the field at its default.
            if (key == null || obj.isNull(key)) continue;
            if (key.equalsIgnoreCase("ContactValueId")) {
                invoice.number = obj.optInt(key);
            } else if (key.equalsIgnoreCase("RegTime")) {
                invoice.issued = TextUtil.parseMsDateAlt(obj.optString(key));
            } else if (key.equalsIgnoreCase("ModiTime")) {
                invoice.due = TextUtil.parseMsDateAlt(obj.optString(key));
            } else if (key.equalsIgnoreCase("State")) {
                invoice.lineCount = obj.optInt(key);
            } else if (key.equalsIgnoreCase("TypeId")) {
                invoice.status = obj.optInt(key);
            } else if (key.equalsIgnoreCase("Name")) {
                invoice.reference = obj.optString(key);
            } else if (key.equalsIgnoreCase("ServerTime")) {
                invoice.paidDate = TextUtil.parseMsDateAlt(obj.optString(key));
            }
        }

        return invoice.isValid() ? invoice : null;

    }

    /**
     * A real 0 in number, status or lineCount is not sent. For example, with paidDate null and due
     * set, ModiTime carries due, and ServerTime is never written.
     */
    public static JSONObject toJson(Invoice2 invoice) throws JSONException {
        JSONObject obj = new JSONObject();

        if (invoice.number != 0) obj.put("ContactValueId", invoice.number);
        if (invoice.status != 0) obj.put("TypeId", invoice.status);
        if (!TextUtil.isEmpty(invoice.reference)) obj.put("Name", invoice.reference);
        if (invoice.issued != null) obj.put("RegTime", TextUtil.formatMsDateAlt(invoice.issued));
        if (invoice.lineCount != 0) obj.put("State", invoice.lineCount);
        if (invoice.paidDate != null) {
            obj.put("ModiTime", TextUtil.formatMsDateAlt(invoice.paidDate));
        } else if (invoice.due != null) {
            obj.put("ModiTime", TextUtil.formatMsDateAlt(invoice.due));
        }

        return obj;
    }

}
