/*
 * Turns JSON objects from a sync response into Examination records and collects the valid ones in
 * batches. parseBatch walks the object's keys, matches them case-insensitively to record fields
 * and skips null values and unknown keys; parseItem calls it for each item it receives and appends
 * only non-null results.
 */
package sk.alsato.tanzanit.store;

import org.json.JSONArray;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.records.Examination;
import sk.alsato.tanzanit.f.records.ExaminationList;

public class BatchJsonReader extends SyncResponse {
    /**
     * Grows with each parseItem call; nothing in this class clears it.
     */
    public ExaminationList batches = new ExaminationList();

    public static Examination parseBatch(JSONObject jo) {
        Examination record = new Examination();
        JSONArray names = jo.names();
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            // A key whose value is JSON null leaves the field at its default, as a NULL column
            // does in BatchDao.readRecord.
            if (name != null && !jo.isNull(name)) {
                if (name.equalsIgnoreCase("BatchId")) {
                    record.batchId = jo.optInt(name);
                } else if (name.equalsIgnoreCase("ProductId")) {
                    record.productId = jo.optInt(name);
                } else if (name.equalsIgnoreCase("Code")) {
                    record.code = jo.optString(name);
                } else if (name.equalsIgnoreCase("ExpireDate")) {
                    // JSON dates go through TextUtil.parseMsDateAlt, not the fixed patterns that
                    // BatchDao uses for the table columns.
                    record.expireDate = TextUtil.parseMsDateAlt(jo.optString(name));
                } else if (name.equalsIgnoreCase("RegTime")) {
                    record.regTime = TextUtil.parseMsDateAlt(jo.optString(name));
                } else if (name.equalsIgnoreCase("ModiTime")) {
                    // parsed but not kept on the record
                    TextUtil.parseMsDateAlt(jo.optString(name));
                } else if (name.equalsIgnoreCase("State")) {
                    record.state = jo.optInt(name);
                } else if (name.equalsIgnoreCase("ServerTime")) {
                    record.serverTime = TextUtil.parseMsDateAlt(jo.optString(name));
                }
            }
        }
        // An object failing isValid gives null, which parseItem then drops.
        if (record.isValid())
            return record;
        else
            return null;
    }

    @Override
    public void parseItem(JSONObject jo) {
        Examination record = parseBatch(jo);

        if (record != null) {
            batches.add(record);
        }
    }
}
