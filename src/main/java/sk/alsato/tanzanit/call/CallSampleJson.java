/*
 * Converts call samples between JSON and CallHistory records for sync. When the class is used as a
 * SyncResponse, each JSON item goes to parseItem, which keeps only the active samples in the
 * samples list. The static helpers parse and write single objects and arrays. Writing does not
 * give back every field that parsing reads.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.batch.UserBatchJson;
import sk.alsato.tanzanit.model2.CallHistory;
import sk.alsato.tanzanit.model2.CallHistoryList;
import d.a.a.util.TextUtil;

public class CallSampleJson extends SyncResponse {

    /**
     * Each active sample from parseItem is added here, in the order the items arrive.
     */
    public CallHistoryList samples;

    public CallSampleJson() {
        super();
        samples = new CallHistoryList();
    }

    /**
     * Inactive samples come back from parseSample as null and are dropped here.
     */
    @Override
    public void parseItem(JSONObject jo) throws JSONException {
        // parse simple entry object
        CallHistory sample = parseSample(jo);
        if (sample != null) samples.add(sample);
    }

    /**
     * Field names match case-insensitively. Null values are skipped and unknown fields are
     * ignored. Returns null when the result is not active.
     */
    public static CallHistory parseSample(JSONObject jsonSection) throws JSONException {
        CallHistory sample = new CallHistory();
        String field;
        JSONArray names = jsonSection.names();
        for (int i = 0; i < names.length(); i++) {
            field = names.optString(i);
            // A null value leaves the field at its CallHistory default. For example,
            // {"callid":5,"RegTime":null} sets callId to 5 and leaves createdDate as it was.
            if (field == null || jsonSection.isNull(field)) continue;
            if (field.equalsIgnoreCase("CallId")) {
                sample.callId = jsonSection.optInt(field);
            } else if (field.equalsIgnoreCase("UserBatchId")) {
                sample.entryId = jsonSection.optInt(field);
            } else if (field.equalsIgnoreCase("RegTime")) {
                sample.createdDate = TextUtil.parseMsDateAlt(jsonSection.optString(field));
            } else if (field.equalsIgnoreCase("ModiTime")) {
                sample.modifiedDate = TextUtil.parseMsDateAlt(jsonSection.optString(field));
            } else if (field.equalsIgnoreCase("ServerTime")) {
                sample.deletedDate = TextUtil.parseMsDateAlt(jsonSection.optString(field));
            } else if (field.equalsIgnoreCase("Sample")) {
                // getJSONObject throws JSONException when the Sample value is not an object, and
                // that aborts the whole parse.
                sample.amount = UserBatchJson.fromJson(jsonSection.getJSONObject(field));
            }
        }
        return !sample.isActive() ? null : sample;
    }

    /**
     * CallId and UserBatchId are always written, and RegTime only when createdDate is set.
     * ServerTime and Sample are never written.
     */
    public static JSONObject toJson(CallHistory sample) throws JSONException {
        JSONObject jsonSection = new JSONObject();
        jsonSection.put("CallId", sample.callId);
        jsonSection.put("UserBatchId", sample.entryId);
        if (sample.createdDate != null) jsonSection.put("RegTime", TextUtil.formatMsDateAlt(sample.createdDate));
        // ModiTime takes deletedDate when it is present and modifiedDate otherwise. For example, a
        // sample with both dates set sends its deletedDate as ModiTime.
        if (sample.deletedDate != null) {
            jsonSection.put("ModiTime", TextUtil.formatMsDateAlt(sample.deletedDate));
        } else if (sample.modifiedDate != null) {
            jsonSection.put("ModiTime", TextUtil.formatMsDateAlt(sample.modifiedDate));
        }

        return jsonSection;
    }

    /**
     * Inactive entries are skipped, so the result can be shorter than the array. An element that
     * is not an object throws JSONException.
     */
    public static CallHistoryList parseSampleArray(JSONArray jsonSections) throws JSONException {
        CallHistoryList sections = new CallHistoryList();
        CallHistory section;
        for (int i = 0; i < jsonSections.length(); i++) {
            section = CallSampleJson.parseSample(jsonSections.getJSONObject(i));
            if (section != null) sections.add(section);
        }
        return sections;
    }

    /**
     * The method writes one object per sample and keeps the list order.
     */
    public static JSONArray toJsonArray(CallHistoryList sections) throws JSONException {
        JSONArray jsonSections = new JSONArray();
        for (CallHistory section: sections) {
            jsonSections.put(CallSampleJson.toJson(section));
        }
        return jsonSections;
    }
}
