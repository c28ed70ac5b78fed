/*
 * Converts call sections between JSON and QuantityEntry records for sync. As a SyncResponse, each
 * item passes through parseItem into the sections list, and only persistable entries are kept. The
 * static helpers handle single objects and arrays. Writing folds validUntil or updatedAt into a
 * single ModiTime field.
 */
package sk.alsato.tanzanit.call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.QuantityEntry;
import sk.alsato.tanzanit.model2.QuantityList;
import d.a.a.util.TextUtil;

public class CallSectionJson extends SyncResponse {

    /**
     * Each persistable section from parseItem is added here, in arrival order.
     */
    public QuantityList sections;

    public CallSectionJson() {
        super();
        sections = new QuantityList();
    }

    @Override
    public void parseItem(JSONObject jo) {
        // parse simple entry object
        QuantityEntry section = parseSection(jo);
        if (section != null) sections.add(section);
    }

    /**
     * Field names match case-insensitively, null values are skipped and unknown fields are
     * ignored. The optInt and optString reads do not throw on a type mismatch. The result is null
     * when the entry is not persistable.
     */
    public static QuantityEntry parseSection(JSONObject jsonSection) {
        QuantityEntry section = new QuantityEntry();
        String field;
        JSONArray names = jsonSection.names();
        for (int i = 0; i < names.length(); i++) {
            field = names.optString(i);
            if (field == null || jsonSection.isNull(field)) continue;
            if (field.equalsIgnoreCase("CallId")) {
                section.callId = jsonSection.optInt(field);
            } else if (field.equalsIgnoreCase("SectionId")) {
                section.siteId = jsonSection.optInt(field);
            } else if (field.equalsIgnoreCase("Duration")) {
                // Duration goes into quantity, matching the column mapping in the section DAO.
                section.quantity = jsonSection.optInt(field);
            } else if (field.equalsIgnoreCase("RegTime")) {
                section.createdAt = TextUtil.parseMsDateAlt(jsonSection.optString(field));
            } else if (field.equalsIgnoreCase("ModiTime")) {
                section.updatedAt = TextUtil.parseMsDateAlt(jsonSection.optString(field));
            } else if (field.equalsIgnoreCase("ServerTime")) {
                section.validUntil = TextUtil.parseMsDateAlt(jsonSection.optString(field));
            }
        }
        return !section.isPersistable() ? null : section;
    }

    /**
     * CallId, SectionId and Duration are always written. ServerTime is never written, and ModiTime
     * takes validUntil in preference to updatedAt.
     */
    public static JSONObject toJson(QuantityEntry section) throws JSONException {
        JSONObject jsonSection = new JSONObject();
        jsonSection.put("CallId", section.callId);
        jsonSection.put("SectionId", section.siteId);
        jsonSection.put("Duration", section.quantity);
        if (section.createdAt != null) jsonSection.put("RegTime", TextUtil.formatMsDateAlt(section.createdAt));
        if (section.validUntil != null) {
            jsonSection.put("ModiTime", TextUtil.formatMsDateAlt(section.validUntil));
        } else if (section.updatedAt != null) {
            jsonSection.put("ModiTime", TextUtil.formatMsDateAlt(section.updatedAt));
        }
        return jsonSection;
    }

    /**
     * Entries that are not persistable are dropped, so the list can be shorter than the array.
     * getJSONObject throws when an element is not an object.
     */
    public static QuantityList parseSectionArray(JSONArray jsonSections) throws JSONException {
        QuantityList sections = new QuantityList();
        QuantityEntry section;
        for (int i = 0; i < jsonSections.length(); i++) {
            section = CallSectionJson.parseSection(jsonSections.getJSONObject(i));
            if (section != null) sections.add(section);
        }
        return sections;
    }

    /**
     * The method writes one object per entry and keeps the list order.
     */
    public static JSONArray toJsonArray(QuantityList sections) throws JSONException {
        JSONArray jsonSections = new JSONArray();
        for (QuantityEntry section: sections) {
            jsonSections.put(CallSectionJson.toJson(section));
        }
        return jsonSections;
    }
}
