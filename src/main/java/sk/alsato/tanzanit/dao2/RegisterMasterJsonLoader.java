/*
 * Turns each JSON object passed to parseItem into a Seat, with RegisterId in row, MasterId in
 * column, RegTime in startDate and ServerTime in endDate. Only seats that pass isValid are
 * collected in masters.
 */
package sk.alsato.tanzanit.dao2;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.records.Seat;
import sk.alsato.tanzanit.records.SeatList;

public class RegisterMasterJsonLoader extends SyncResponse {

  public SeatList masters = new SeatList();

  public static Seat parseMaster(JSONObject jsonObject) {
    Seat master = new Seat();

    JSONArray names = jsonObject.names();
    String name;
    for (int i = 0; i < names.length(); i++) {
      name = names.optString(i);
      // Keys match case-insensitively, and null values and unknown keys leave the Seat's defaults.
      if (name == null || jsonObject.isNull(name)) continue;
      if (name.equalsIgnoreCase("RegisterId")) {
        master.row = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("MasterId")) {
        master.column = jsonObject.optInt(name);
      } else if (name.equalsIgnoreCase("RegTime")) {
        master.startDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      } else if (name.equalsIgnoreCase("ModiTime")) {
        TextUtil.parseMsDateAlt(jsonObject.optString(name));  // parsed, not stored
      } else if (name.equalsIgnoreCase("ServerTime")) {
        master.endDate = TextUtil.parseMsDateAlt(jsonObject.optString(name));
      }
    }

    // An invalid seat becomes null, and parseItem does not add it.
    if (!master.isValid()) {
      master = null;
    }

    return master;
  }

  @Override
  public void parseItem(JSONObject jsonObject) {
    Seat master = parseMaster(jsonObject);
    if (master != null) {
      masters.add(master);
    }
  }
}
