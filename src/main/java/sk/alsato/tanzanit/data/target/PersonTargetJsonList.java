/*
 * Turns sync-response JSON objects into person-target Invoice items and collects every item that
 * fromJson accepts into items. fromJson matches keys without regard to case and fills the same
 * Invoice fields that PersonTargetDao binds, with the same defaults.
 */
package sk.alsato.tanzanit.data.target;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.invoice.Invoice;
import sk.alsato.tanzanit.model.invoice.InvoiceList;
import d.a.a.util.TextUtil;

public class PersonTargetJsonList extends SyncResponse {
    public InvoiceList items = new InvoiceList();

    public static Invoice fromJson(JSONObject json) {
        Invoice item = new Invoice();
        JSONArray names = json.names();
        String field;
        // Period starts at -1, as in PersonTargetDao.readRow, so a missing key can be told apart
        // from zero.
        item.pageCount = -1;
        // names() gives null for an empty object, which is dropped like an invalid item.
        if (names == null) return null;
        for (int i = 0; i < names.length(); i++) {
            field = names.optString(i);
            // Keys holding JSON null, and keys matching none of the names below, leave the item's
            // defaults in place.
            if ((field != null) && !json.isNull(field)) {
                // optInt gives zero for a value that cannot be read as a number; ServerTime is
                // kept as text.
                if (field.equalsIgnoreCase("TargetPersonId")) item.sequence = json.optInt(field);
                else if (field.equalsIgnoreCase("PersonId")) item.kind = json.optInt(field);
                else if (field.equalsIgnoreCase("TargetValueId")) item.state = json.optInt(field);
                else if (field.equalsIgnoreCase("Frequency")) item.lineCount = json.optInt(field);
                else if (field.equalsIgnoreCase("Period")) item.pageCount = json.optInt(field);
                else if (field.equalsIgnoreCase("StateUser")) item.copyCount = json.optInt(field);
                else if (field.equalsIgnoreCase("RegTime"))
                    item.issueDate = TextUtil.parseMsDateAlt(json.optString(field));
                else if (field.equalsIgnoreCase("ModiTime"))
                    TextUtil.parseMsDateAlt(json.optString(field));
                else if (field.equalsIgnoreCase("State")) item.priority = json.optInt(field);
                else if (field.equalsIgnoreCase("ServerTime")) item.number = json.optString(field);
            }
        }
        return (!item.isValid()) ? null : item;
    }

    @Override
    public void parseItem(JSONObject json) {
        // Only items that fromJson accepts are added.
        Invoice item = fromJson(json);
        if (item != null) items.add(item);
    }

    public PersonTargetJsonList() {
    }

}
