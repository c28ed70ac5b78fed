/*
 * Converts next-step records between JSON objects and ZoneRecord, with JSON keys ViewId,
 * NextStepId, RegTime, ModiTime and ServerTime mapped to serverId, status, startDate, endDate and
 * validUntil. As a SyncResponse it gathers each received item into items through parseItem,
 * skipping records that fromJson rejects. The static list helpers apply the same per-object
 * conversion to whole arrays.
 */
package sk.alsato.tanzanit.promoview;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model5.ZoneRecord;
import sk.alsato.tanzanit.model5.ZoneRecordList;

/**
 * JSON conversion of the next steps recorded on a promo view.
 */

public class ViewNextStepJson extends SyncResponse {

  /**
   * Filled by parseItem and never cleared here, so items from several parses accumulate.
   */
  public ZoneRecordList items = new ZoneRecordList();

  /**
   * Keys match case-insensitively, null values and unknown keys are skipped, and the result is
   * null when isEnabled() is false.
   */
  @SuppressWarnings("Duplicates")
  public static ZoneRecord fromJson(JSONObject json) {
    ZoneRecord impl = new ZoneRecord();

    JSONArray nameList = json.names();
    for (int i = 0; i < nameList.length(); i++) {
      String fieldName = nameList.optString(i);
      if (fieldName == null) {
        continue;
      }

      if (!json.isNull(fieldName)) {
        if (fieldName.equalsIgnoreCase("ViewId")) {
          impl.serverId = json.optInt(fieldName);
        } else if (fieldName.equalsIgnoreCase("NextStepId")) {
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
   * RegTime falls back to the current time; ModiTime takes validUntil, else endDate, and is left
   * out when both are null. ServerTime is never written.
   */
  public static JSONObject toJson(ZoneRecord dto) throws JSONException {
    JSONObject json = new JSONObject();

    json.put("ViewId", dto.serverId);
    json.put("NextStepId", dto.status);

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
   * getJSONObject throws JSONException for an entry that is not an object, and entries fromJson
   * rejects are dropped, so the list can be shorter than the array.
   */
  public static ZoneRecordList listFromJson(JSONArray items) throws JSONException {
    ZoneRecordList list = new ZoneRecordList();

    for (int i = 0; i < items.length(); i++) {
      JSONObject json = items.getJSONObject(i);
      ZoneRecord impl = fromJson(json);
      if (impl != null) {
        list.add(impl);
      }
    }

    return list;
  }

  public static JSONArray listToJson(ZoneRecordList list) throws JSONException {
    JSONArray json = new JSONArray();

    for (ZoneRecord dto : list) {
      JSONObject item = toJson(dto);
      json.put(item);
    }

    return json;
  }

  /**
   * Called for each received item; an item that fromJson turns into null is not added.
   */
  @Override
  public void parseItem(JSONObject item) {
    ZoneRecord impl = fromJson(item);
    if (impl != null) {
      items.add(impl);
    }
  }

}
