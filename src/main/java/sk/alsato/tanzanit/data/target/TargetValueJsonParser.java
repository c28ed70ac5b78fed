/*
 * Builds a Refund from each target-value JSON object of a sync response and keeps the valid ones
 * in targetValues. parseTargetValue matches keys case-insensitively and skips keys holding JSON
 * null. It stores TargetId, ValueId, Frequency and Period in kind, state, count and amountCount,
 * and RegTime and ServerTime in refundDate and approvalDate. Records rejected by isValid come back
 * as null and parseItem does not add them.
 */
package sk.alsato.tanzanit.data.target;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model.invoice.Refund;
import sk.alsato.tanzanit.model.invoice.RefundList;

public class TargetValueJsonParser extends SyncResponse {

  /**
   * Grows with each accepted record, in the order parseItem receives them.
   */
  public RefundList targetValues = new RefundList();

  public static Refund parseTargetValue(final JSONObject o) {
    final Refund value = new Refund();

    final JSONArray names = o.names();
    String name;
    // names() gives null for an empty object, which is dropped like an invalid record.
    if (names == null) {
      return null;
    }
    for (int i = 0; i < names.length(); i++) {
      name = names.optString(i);
      if ((name != null) && !o.isNull(name)) {

        if (name.equalsIgnoreCase("TargetValueId")) {
          // TargetValueId becomes sequence, the key TargetValueDao uses in its UPDATE WHERE
          // clause.
          value.sequence = o.optInt(name);
        } else if (name.equalsIgnoreCase("TargetId")) {
          value.kind = o.optInt(name);
        } else if (name.equalsIgnoreCase("ValueId")) {
          value.state = o.optInt(name);
        } else if (name.equalsIgnoreCase("Frequency")) {
          value.count = o.optInt(name);
        } else if (name.equalsIgnoreCase("Period")) {
          value.amountCount = o.optInt(name);
        } else if (name.equalsIgnoreCase("RegTime")) {
          value.refundDate = TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("ModiTime")) {
          // parsed but not kept
          TextUtil.parseMsDateAlt(o.optString(name));
        } else if (name.equalsIgnoreCase("ServerTime")) {
          value.approvalDate = TextUtil.parseMsDateAlt(o.optString(name));
        }
      }
    }
    return value.isValid() ? value : null;
  }

  @Override
  public void parseItem(final JSONObject o) {
    Refund value = parseTargetValue(o);
    if (value != null) {
      targetValues.add(value);
    }
  }

}
