/*
 * Converts call records between JSON and CallEntry objects, for server sync. fromJson matches
 * known keys case-insensitively, skips JSON nulls and unknown keys, and returns null when
 * isPersistable fails. parseItem and parseList drop those nulls, and parseItem gathers results in
 * calls across repeated calls. toJson writes the fields back, and nested Products arrays go
 * through CallTaraSync in both directions.
 */
package sk.alsato.tanzanit.call;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model2.CallEntry;
import sk.alsato.tanzanit.model2.CallEntryList;

/**
 * Each parseItem call appends one accepted record, so one instance collects a whole response.
 */
public class CallJsonConverter extends SyncResponse
{
    /** List of parsed call entries */
    public CallEntryList calls;

    /**
     * Constructor
     */
    public CallJsonConverter()
    {
        calls = new CallEntryList();
    }

    @Override
    public void parseItem(JSONObject r) throws JSONException
    {
        // fromJson returns null for incomplete records, so only persistable entries reach the
        // list.
        CallEntry dateAddress = fromJson(r);

        if (dateAddress != null)
        {
            calls.add(dateAddress);
        }
    }
	
	/**
	 * This method converts JSON object into object CallEntry
	 * @param json JSON object
	 * @return CallEntry, or null when the record is incomplete
	 */
    public static CallEntry fromJson(JSONObject json) throws JSONException
    {
        CallEntry entity = new CallEntry();
        JSONArray names = json.names();

        for (int j = 0; j < names.length(); j++)
        {
            String key = names.optString(j);

            // Keys match ignoring case, so "callid" and "CALLID" both fill callId. Keys whose
            // value is JSON null leave the field at its default.
            if (key != null && ! json.isNull(key))
            {
                if (key.equalsIgnoreCase("CallId"))
                {
                    entity.callId = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("TaraId"))
                {
                    entity.orderId = json.optInt(key);
                }
                else if (key.equalsIgnoreCase("Note"))
                {
                    entity.name = json.optString(key);
                }
                else if (key.equalsIgnoreCase("RegTime"))
                {
                    // The three timestamps use the same parser as the writer in toJson.
                    entity.startDate = TextUtil.parseMsDateAlt(json.optString(key));
                }
                else if (key.equalsIgnoreCase("ModiTime"))
                {
                    entity.endDate = TextUtil.parseMsDateAlt(json.optString(key));
                }
                else if (key.equalsIgnoreCase("ServerTime"))
                {
                    entity.dueDate = TextUtil.parseMsDateAlt(json.optString(key));
                }
                else if (key.equalsIgnoreCase("Products"))
                {
                    // getJSONArray throws JSONException when Products is not an array, which
                    // aborts the whole record. The other keys use opt getters, which fall back to
                    // defaults instead.
                    entity.addresses = CallTaraSync.parseList(json.getJSONArray(key));
                }
            }
        }

        //Filter incomplete records
        if ( ! entity.isPersistable())
        {
            // Callers must handle null here.
            return null;
        }
        return entity;
    }

	/**
	 * This method converts instance of CallEntry into JSON object
	 * @param item CallEntry
     */
    public static JSONObject toJson(CallEntry item) throws JSONException
    {
        JSONObject json = new JSONObject();

        // Both ids are written even when zero, unlike the optional fields below.
        json.put("CallId", item.callId);
        json.put("TaraId", item.orderId);

        if (! TextUtil.isEmpty(item.name))
        {
            json.put("Note", item.name);
        }

        if (item.startDate != null)
        {
            json.put("RegTime", TextUtil.formatMsDateAlt(item.startDate));
        }

        // No ServerTime key is written. When dueDate is set it goes out as ModiTime and overrides
        // endDate, so an entry with both dates sends dueDate.
        Date modiTimeDate = item.dueDate != null ? item.dueDate : item.endDate;
        if (modiTimeDate != null)
        {
            json.put("ModiTime", TextUtil.formatMsDateAlt(modiTimeDate));
        }

        // relations
        if (item.addresses != null && item.addresses.size() > 0)
        {
            json.put("Products", CallTaraSync.toJsonArray(item.addresses));
        }
        return json;
    }

	/**
	 * This method parses array of CallEntry from JSON array
	 * @param array JSON array
	 * @return List of CallEntry
     */
    public static CallEntryList parseList(JSONArray array) throws JSONException
    {
        CallEntryList entityList = new CallEntryList();

        for (int i = 0; i < array.length(); ++i)
        {
            // getJSONObject throws when an element is not an object, so one bad element fails the
            // whole list.
            JSONObject json = array.getJSONObject(i);
            CallEntry entity = fromJson(json);
            if (entity != null)
            {
                entityList.add(entity);
            }
        }
        return entityList;
    }

	/**
	 * This method converts a list of CallEntry into JSON array
	 * @param list List of CallEntry
     * @return JSON array
     */
    public static JSONArray toJsonList(CallEntryList list) throws JSONException
    {
        JSONArray array = new JSONArray();
        // Items keep their list order, and no entry is filtered out.
        for (CallEntry item : list)
        {
            JSONObject json = toJson(item);
            array.put(json);
        }
        return array;
    }
}
