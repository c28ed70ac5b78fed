/*
 * Turns JSON objects from a sync response into LocationRecord items for page file data.
 * parseFileData reads one object into a record, and parseItem, the SyncResponse hook, adds every
 * non-null result to the public items list. As a result, items grows across calls.
 */
package sk.alsato.tanzanit.promoview;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.LocationRecord;
import sk.alsato.tanzanit.model5.LocationRecordList;

public class PageFileDataJsonReader extends SyncResponse {
    public LocationRecordList items = new LocationRecordList();

    /**
     * Walks the object's own key names and matches them without regard to case, so "pageid" and
     * "PageId" both fill serverId. Keys that are unknown or hold JSON null are skipped, which
     * leaves the field at its default. Returns null unless isEnabled() is true.
     */
    public static LocationRecord parseFileData(JSONObject jsonItem) {
        LocationRecord item = new LocationRecord();
        JSONArray attributes = jsonItem.names();
        for (int i = 0; i < attributes.length(); i++) {
            String attribute = attributes.optString(i);
            if ((attribute == null) || jsonItem.isNull(attribute)) {
                continue;
            }
            if (attribute.equalsIgnoreCase("PageId")) {
                item.serverId = jsonItem.optInt(attribute);
            } else if (attribute.equalsIgnoreCase("FileDataId")) {
                item.status = jsonItem.optInt(attribute);
            } else if (attribute.equalsIgnoreCase("RegTime")) {
                item.validFrom = TextUtil.parseMsDateAlt(jsonItem.optString(attribute));
            } else if (attribute.equalsIgnoreCase("ModiTime")) {
                // parsed but not kept
                TextUtil.parseMsDateAlt(jsonItem.optString(attribute));
            } else if (attribute.equalsIgnoreCase("ServerTime")) {
                item.validTo = TextUtil.parseMsDateAlt(jsonItem.optString(attribute));
            } else if (attribute.equalsIgnoreCase("Extension")) {
                item.name = jsonItem.optString(attribute);
            } else if (attribute.equalsIgnoreCase("FileDataBase64")) {
                // The FileDataBase64 payload is kept in code. PageFileDataDao's binders do not
                // write this field to any column.
                item.code = jsonItem.optString(attribute);
            }
        }
        return item.isEnabled() ? item : null;
    }

    /**
     * Records that parseFileData rejects are dropped without error.
     */
    @Override
    public void parseItem(JSONObject jsonRecord) {
        LocationRecord rs = parseFileData(jsonRecord);
        if (rs != null)
            items.add(rs);
    }
}
