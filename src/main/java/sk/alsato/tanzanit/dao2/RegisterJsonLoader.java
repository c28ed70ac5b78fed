/*
 * Converts register links between JSON and Booking2 objects: parseRegister reads one object,
 * parseItem keeps each valid result in registers, and toJson and toJsonArray write them back.
 * Booking2's year, month and day carry PersonId, TypeId and RegisterId.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Booking2;
import sk.alsato.tanzanit.records.BookingList2;

public class RegisterJsonLoader extends SyncResponse {

  public BookingList2 registers = new BookingList2();

  public static Booking2 parseRegister(JSONObject jsonObject) {
    Booking2 register = new Booking2();

    JSONArray names = jsonObject.names();
    String name;
    for (int i = 0; i < names.length(); i++) {
      name = names.optString(i);
      // Keys match case-insensitively, and null values and unknown keys are skipped, which leaves
      // the Booking2 defaults in place.
      if (name == null || jsonObject.isNull(name)) continue;
      if (name.equalsIgnoreCase("PersonId")) {
        register.year = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("TypeId")) {
        register.month = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("RegisterId")) {
        register.day = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("RegTime")) {
        register.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      } else if (name.equalsIgnoreCase("ModiTime")) {
        register.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      } else if (name.equalsIgnoreCase("ServerTime")) {
        register.createdDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      }
    }

    // An object that fails isValid gives null, so parseItem adds only valid registers.
    if (!register.isValid()) {
      register = null;
    }

    return register;
  }

  public static JSONObject toJson(Booking2 register) throws JSONException {
    JSONObject jsonObject = new JSONObject();

    // Zero ids and null dates are left out of the output.
    if (register.year != 0) {
      jsonObject.put("PersonId", register.year);
    }

    if (register.month != 0) {
      jsonObject.put("TypeId", register.month);
    }

    if (register.day != 0) {
      jsonObject.put("RegisterId", register.day);
    }

    if (register.startDate != null) {
      jsonObject.put("RegTime", TextUtil.formatMsDateAlt(register.startDate));
    }

    // ModiTime is written from createdDate, which parseRegister fills from ServerTime, and falls
    // back to endDate only when createdDate is null. A parsed register therefore sends its
    // ServerTime value back as ModiTime, and ServerTime itself is never written.
    if (register.createdDate != null) {
      jsonObject.put("ModiTime", TextUtil.formatMsDateAlt(register.createdDate));
    } else if (register.endDate != null) {
      jsonObject.put("ModiTime", TextUtil.formatMsDateAlt(register.endDate));
    }

    return jsonObject;
  }

  public static JSONArray toJsonArray(BookingList2 registers) throws JSONException {
    JSONArray jsonArray = new JSONArray();
    // Output order follows the list order, with one object per register.
    for (Booking2 register : registers) {
      jsonArray.put(toJson(register));
    }
    return jsonArray;
  }

  @Override
  public void parseItem(JSONObject jsonObject) {
    Booking2 register = parseRegister(jsonObject);
    if (register != null) {
      registers.add(register);
    }
  }
}
