/*
 * Converts call-product entries between ShipmentEntry and JSON for syncing. fromJson matches keys
 * without regard to case, skips JSON nulls and ignores unknown keys, and the array and parseItem
 * paths drop entries that fail isPersistable. toJson writes the identifying fields always and the
 * optional ones only when set.
 */
package sk.alsato.tanzanit.call;

import d.a.a.util.TextUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.ShipmentEntry;
import sk.alsato.tanzanit.model2.ShipmentList;

public class CallProductJson
  extends SyncResponse {

  /**
   * Collects every entry that parseItem accepts; it is not cleared between calls.
   */
  public ShipmentList items = new ShipmentList();

  public static ShipmentEntry fromJson(JSONObject json) {
    ShipmentEntry item = new ShipmentEntry();

    JSONArray names = json.names();

    for (int i = 0; i < names.length(); i++) {
      String name = names.optString(i);
      if (name != null && !json.isNull(name)) {
        if (name.equalsIgnoreCase("CallId")) {
          item.callId = json.optInt(name);
        } else if (name.equalsIgnoreCase("BrandId")) {
          item.lineId = json.optInt(name);

        } else if (name.equalsIgnoreCase("Position")) {
          item.position = json.optInt(name);
        } else if (name.equalsIgnoreCase("NoteId")) {
          item.count = json.optInt(name);
        } else if (name.equalsIgnoreCase("Note")) {
          item.note = json.optString(name);
        } else if (name.equalsIgnoreCase("RegTime")) {
          // Dates are parsed with parseMsDateAlt, not the pattern used for the database columns.
          item.createdAt = TextUtil.parseMsDateAlt(json.optString(name));
        } else if (name.equalsIgnoreCase("ModiTime")) {
          item.updatedAt = TextUtil.parseMsDateAlt(json.optString(name));
        } else if (name.equalsIgnoreCase("ServerTime")) {
          item.deliveryDate = TextUtil.parseMsDateAlt(json.optString(name));
        }
      }
    }

    // Returns null when the result fails isPersistable; callers in this class drop such entries.
    return item.isPersistable() ? item : null;
  }

  public static JSONObject toJson(ShipmentEntry entry) throws JSONException {
    JSONObject json = new JSONObject();

    // CallId, BrandId and Position are always written, even when zero.
    json.put("CallId", entry.callId);

    json.put("BrandId", entry.lineId);

    json.put("Position", entry.position);

    // NoteId is omitted when it is zero or negative.
    if (entry.count > 0) {
      json.put("NoteId", entry.count);
    }

    if (!TextUtil.isEmpty(entry.note)) {
      json.put("Note", entry.note);
    }

    if (entry.createdAt != null) {
      json.put("RegTime", TextUtil.formatMsDateAlt(entry.createdAt));
    }

    // ModiTime carries the server time, or the local modification time when there is none
    if (entry.deliveryDate != null) {
      json.put("ModiTime", TextUtil.formatMsDateAlt(entry.deliveryDate));
    } else if (entry.updatedAt != null) {
      json.put("ModiTime", TextUtil.formatMsDateAlt(entry.updatedAt));
    }

    return json;
  }

  /**
   * getJSONObject throws JSONException for an element that is not an object; entries that come
   * back null are skipped, so three objects with one unpersistable entry give a list of two.
   */
  public static ShipmentList fromJsonArray(JSONArray json) throws JSONException {
    ShipmentList items = new ShipmentList();

    for (int i = 0; i < json.length(); i++) {
      ShipmentEntry item = CallProductJson.fromJson(json.getJSONObject(i));
      if (item != null) {
        items.add(item);
      }
    }

    return items;
  }

  public static JSONArray toJsonArray(ShipmentList items) throws JSONException {
    JSONArray json = new JSONArray();

    // A JSONException from any entry aborts the whole array.
    for (ShipmentEntry entry : items) {
      json.put(CallProductJson.toJson(entry));
    }

    return json;
  }

  @Override
  public void parseItem(JSONObject json) {
    ShipmentEntry item = CallProductJson.fromJson(json);
    if (item != null) {
      items.add(item);
    }
  }
}
