/*
 * Turns sync-response JSON objects into group records (Leave) and collects them in items.
 * parseItem is the SyncResponse hook called for each object, and it delegates to fromJson.
 * fromJson reads known keys ignoring case, skips nulls and unknown keys, and rejects records
 * failing isValid, so items holds only accepted records.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Leave;
import sk.alsato.tanzanit.f.records.LeaveList;

/**
 * Sync response parser
 */
public class GroupParser extends SyncResponse {

    public LeaveList items = new LeaveList();

    /**
     * GroupId, GroupProductId and State are read as ints, Name is read as a string, and dates go
     * through parseMsDateAlt. A null or missing key leaves the Leave default in place.
     */
    public static Leave fromJson(JSONObject obj) {
        Leave item = new Leave();
        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {
            String colName = names.optString(i);
            if (colName != null && !obj.isNull(colName)) {
                if (colName.equalsIgnoreCase("GroupId")) {
                    item.groupId = obj.optInt(colName);
                } else if (colName.equalsIgnoreCase("GroupProductId")) {
                    item.groupProductId = obj.optInt(colName);
                } else if (colName.equalsIgnoreCase("Name")) {
                    item.name = obj.optString(colName);
                } else if (colName.equalsIgnoreCase("RegTime")) {
                    item.regTime = TextUtil.parseMsDateAlt(obj.optString(colName));
                } else if (colName.equalsIgnoreCase("ModiTime")) {
                    // ModiTime is parsed but not kept
                    TextUtil.parseMsDateAlt(obj.optString(colName));
                } else if (colName.equalsIgnoreCase("State")) {
                    item.state = obj.optInt(colName);
                } else if (colName.equalsIgnoreCase("ServerTime")) {
                    item.serverTime = TextUtil.parseMsDateAlt(obj.optString(colName));
                }
            }
        }

        // An invalid record yields null, which parseItem filters out.
        if (!item.isValid()) {
            return null;
        }
        return item;
    }

    /**
     * Adds each accepted record to items and drops null results.
     */
    @Override
    public void parseItem(JSONObject obj) {
        Leave item = fromJson(obj);
        if (item != null) {
            items.add(item);
        }
    }

}
