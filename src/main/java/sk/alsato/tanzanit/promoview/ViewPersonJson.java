/*
 * Converts person records between JSON objects and SlotRecord, with JSON keys ViewId, PersonId,
 * RegTime, ModiTime and ServerTime mapped to serverId, status, startDate, endDate and validUntil.
 * As a SyncResponse it gathers received items into items through parseItem, skipping any record
 * that fromJson rejects.
 */
package sk.alsato.tanzanit.promoview;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.SlotRecord;
import sk.alsato.tanzanit.model5.SlotRecordList;

/**
 * JSON conversion of the persons assigned to a promo view.
 */

public class ViewPersonJson extends SyncResponse {

  /**
   * Filled by parseItem and never cleared here, so items from several parses accumulate.
   */
  public SlotRecordList items = new SlotRecordList();

  /**
   * Keys match case-insensitively, null values and unknown keys are skipped, and the result is
   * null when isEnabled() is false.
   */
  @SuppressWarnings("Duplicates")
  public static SlotRecord fromJson(JSONObject json) {
    SlotRecord impl = new SlotRecord();

    JSONArray nameList = json.names();
    for (int i = 0; i < nameList.length(); i++) {
      String fieldName = nameList.optString(i);
      if (fieldName == null) {
        continue;
      }

      if (!json.isNull(fieldName)) {
        if (fieldName.equalsIgnoreCase("ViewId")) {
          impl.serverId = json.optInt(fieldName);
        } else if (fieldName.equalsIgnoreCase("PersonId")) {
          impl.status = json.optInt(fieldName);
        } else if (fieldName.equalsIgnoreCase("RegTime")) {
          impl.startDate = TextUtil.parseMsDateAlt(json.optString(fieldName));
        } else if (fieldName.equalsIgnoreCase("ModiTime")) {
          impl.endDate = TextUtil.parseMsDateAlt(json.optString(fieldName));
        } else if (fieldName.equalsIgnoreCase("ServerTime")) {
          impl.validUntil = TextUtil.parseMsDateAlt(json.optString(fieldName));
        }
      }
    }

    return impl.isEnabled() ? impl : null;
  }

  /**
   * RegTime falls back to the current time; ModiTime comes from validUntil, else endDate, and is
   * omitted when both are null. ServerTime is not written.
   */
  public static JSONObject toJson(SlotRecord dto) throws JSONException {
    JSONObject json = new JSONObject();

    json.put("ViewId", dto.serverId);
    json.put("PersonId", dto.status);

    Date startTime = dto.startDate;
    if (startTime == null) {
      startTime = new Date();
    }
    json.put("RegTime", TextUtil.formatMsDateAlt(startTime));

    Date modiTime = dto.validUntil;
    if (modiTime == null) {
      modiTime = dto.endDate;
    }

    if (modiTime != null) {
      json.put("ModiTime", TextUtil.formatMsDateAlt(modiTime));
    }

    return json;
 }

  /**
   * Called for each received item; null results from fromJson are not added.
   */
  @Override
  public void parseItem(JSONObject item) {
    SlotRecord impl = fromJson(item);
    if (impl != null) {
      items.add(impl);
    }
  }

}
