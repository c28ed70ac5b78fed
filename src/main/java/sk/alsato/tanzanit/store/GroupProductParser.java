/*
 * Turns sync-response JSON objects into group-product records (Letter) and collects them in items.
 * SyncResponse calls parseItem for each object, and parseItem uses fromJson. fromJson maps known
 * keys ignoring case, skips null values and unknown keys, and returns null for records that fail
 * isValid.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Letter;
import sk.alsato.tanzanit.f.records.LetterList;

/**
 * Sync response parser
 */
public class GroupProductParser extends SyncResponse {

    public LetterList items = new LetterList();

    /**
     * GroupProductId and State are read as ints, Name is read as a string, and date strings go
     * through parseMsDateAlt. A key that is missing or null leaves the Letter default.
     */
    public static Letter fromJson(JSONObject obj) {
        Letter item = new Letter();
        JSONArray names = obj.names();
        for (int i = 0; i < names.length(); i++) {
            String colName = names.optString(i);
            if (colName != null && !obj.isNull(colName)) {
                if (colName.equalsIgnoreCase("GroupProductId")) {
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

        // An invalid record becomes null, so parseItem can drop it.
        if (!item.isValid()) {
            return null;
        }
        return item;
    }

    /**
     * Only records that fromJson accepts are added to items.
     */
    @Override
    public void parseItem(JSONObject obj) {
        Letter item = fromJson(obj);
        if (item != null) {
            items.add(item);
        }
    }

}
