/*
 * Builds a Receipt from each target JSON object of a sync response and keeps the valid ones in
 * targets. parseTarget matches keys case-insensitively, copies each known key into a Receipt field
 * and skips keys holding JSON null. It returns null when isValid rejects the result, so parseItem
 * adds only accepted records. The mapping is the same one TargetDao binds back to trg_Target
 * columns, for example TargetId into sequence and ValidTo into syncDate.
 */
package sk.alsato.tanzanit.data.target;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.invoice.Receipt;
import sk.alsato.tanzanit.model.invoice.ReceiptList;

public class TargetJsonParser extends SyncResponse {

  public ReceiptList targets = new ReceiptList();

  public static Receipt parseTarget(final JSONObject o) {
    final Receipt target = new Receipt();

    final JSONArray names = o.names();
    String name;
    for (int i = 0; i < names.length(); i++) {
      name = names.optString(i);
      if ((name != null) && !o.isNull(name)) {
        // Keys absent from the object leave their field at the Receipt default.
        if (name.equalsIgnoreCase("TargetId")) {
          target.sequence = o.optInt(name);
        } else if (name.equalsIgnoreCase("TypeId")) {
          target.kind = o.optInt(name);
        } else if (name.equalsIgnoreCase("Name")) {
          target.code = o.optString(name);
        } else if (name.equalsIgnoreCase("EditAllow")) {
          target.amountCount = o.optInt(name);
        } else if (name.equalsIgnoreCase("RegTime")) {
          target.receiptDate = TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("ModiTime")) {
          // parsed but not kept
          TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("State")) {
          target.flag = o.optInt(name);
        } else if (name.equalsIgnoreCase("ServerTime")) {
          target.createdDate = TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("ValidFrom")) {
          target.modifiedDate = TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("ValidTo")) {
          target.syncDate = TextUtil.parseMsDateAlt(o.optString(name));
        }
      }
    }

    return target.isValid() ? target : null;
  }

  @Override
  public void parseItem(final JSONObject o) {
    Receipt target = parseTarget(o);
    if (target != null) {
      targets.add(target);
    }
  }

}
