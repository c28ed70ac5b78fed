/*
 * Sync reply for view registers. Each received item is turned into a SlotHistoryRecord by
 * parseViewRegister and collected in items. toJson builds the outgoing JSON for one record. Fields
 * map as in the table DAO, but dates use TextUtil's MS date format.
 */
package sk.alsato.tanzanit.promoview;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.SlotHistoryRecord;
import sk.alsato.tanzanit.model5.TaggedRecordList;
import d.a.a.util.TextUtil;

public class ViewRegisterSync extends SyncResponse {

    @Override
    public void parseItem(JSONObject object) {
        // Records that parseViewRegister rejects come back as null and are dropped.
        SlotHistoryRecord item = parseViewRegister(object);
        if (item != null) items.add(item);
    }

    /**
     * Keys are matched without regard to case. Unknown keys and JSON null values leave the
     * record's defaults. The result is null unless isEnabled() accepts the record.
     */
    public static SlotHistoryRecord parseViewRegister(JSONObject object) {
        SlotHistoryRecord item = new SlotHistoryRecord();
        JSONArray array = object.names();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            String key = array.optString(i);
            if (key == null || object.isNull(key)) continue;

            else if (key.equalsIgnoreCase("ViewId")) item.serverId = object.optInt(key);
            else if (key.equalsIgnoreCase("RegisterId")) item.status = object.optInt(key);
            else if (key.equalsIgnoreCase("RegTime")) item.startDate = TextUtil.parseMsDateAlt(object.optString(key));
            else if (key.equalsIgnoreCase("ModiTime")) item.endDate = TextUtil.parseMsDateAlt(object.optString(key));
            else if (key.equalsIgnoreCase("ServerTime")) item.validUntil = TextUtil.parseMsDateAlt(object.optString(key));
        }
        return item.isEnabled() ? item : null;
    }

    /**
     * RegTime falls back to the current time. ModiTime takes validUntil if set, else endDate, else
     * it is omitted. Example: validUntil null and endDate set sends endDate as ModiTime.
     * ServerTime is never sent.
     */
    public static JSONObject toJson(SlotHistoryRecord item) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("ViewId", item.serverId);
        result.put("RegisterId", item.status);
        result.put("RegTime", TextUtil.formatMsDateAlt(item.startDate != null ? item.startDate : new Date()));
        if (item.validUntil != null) result.put("ModiTime", TextUtil.formatMsDateAlt(item.validUntil));
        else if (item.endDate != null) result.put("ModiTime", TextUtil.formatMsDateAlt(item.endDate));
        return result;
    }

    /**
     * Filled by parseItem during load and never cleared here, so repeated loads accumulate.
     */
    public TaggedRecordList items = new TaggedRecordList();
}
