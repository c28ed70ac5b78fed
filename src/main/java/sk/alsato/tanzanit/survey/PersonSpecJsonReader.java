/*
 * Parses JSON objects into Voucher entities for enq_PersonSpec and keeps the valid ones in specs,
 * matching keys case-insensitively and skipping null values.
 */
package sk.alsato.tanzanit.survey;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Voucher;
import sk.alsato.tanzanit.model4.VoucherList;
import d.a.a.util.TextUtil;

public class PersonSpecJsonReader extends SyncResponse {
  public VoucherList specs;

  public PersonSpecJsonReader() {
    super();
    specs = new VoucherList();
  }

  /**
   * EnquiryId goes to voucherId and SpecId to value, the same fields PersonSpecDao binds to those
   * columns.
   */
  public static Voucher parseSpec(JSONObject jsonObject) {
    Voucher entity = new Voucher();
    JSONArray keyArr = jsonObject.names();

    for (int i = 0; i < keyArr.length(); i++) {
      String key = keyArr.optString(i);
      if (key == null || jsonObject.isNull(key)) {
        continue;
      }

      if (key.equalsIgnoreCase("EnquiryId")) {
        entity.voucherId = jsonObject.optInt(key);
      } else if (key.equalsIgnoreCase("SpecId")) {
        entity.value = jsonObject.optInt(key);
      } else if (key.equalsIgnoreCase("RegTime")) {
        entity.issued = TextUtil.parseMsDateAlt(jsonObject.optString(key));
      } else if (key.equalsIgnoreCase("ModiTime")) {
        // ModiTime is parsed but not kept
        TextUtil.parseMsDateAlt(jsonObject.optString(key));
      } else if (key.equalsIgnoreCase("ServerTime")) {
        entity.expires = TextUtil.parseMsDateAlt(jsonObject.optString(key));
      }
    }
    // Returns null when isValid rejects the entity, and parseItem then leaves it out.
    return entity.isValid() ? entity : null;
  }

  // reader routines
  @Override
  public void parseItem(JSONObject jsonObject) {
    Voucher entity = parseSpec(jsonObject);
    if (entity != null) {
      specs.add(entity);
    }
  }

}
