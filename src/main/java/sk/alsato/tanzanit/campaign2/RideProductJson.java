/*
 * Converts Allocation records to and from JSON objects for sync. fromJson matches keys
 * case-insensitively, skips null and unknown keys, and parses dates with parseMsDateAlt. It
 * returns null for a record that fails isValid, and both parseItem and listFromJson drop such
 * records. toJson always writes the ids and quantities but adds the optional fields only when they
 * are set.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.order.Allocation;
import sk.alsato.tanzanit.f.order.AllocationList;

public class RideProductJson extends SyncResponse {

	public AllocationList items = new AllocationList();
	
	@Override
	public void parseItem(JSONObject json) {
        Allocation p = RideProductJson.fromJson(json);
        if (p != null)
            this.items.add(p);
	}

	/**
	 * keys is null for an empty object, so the loop is skipped and only the isValid check decides
	 * the result. Any field whose key is absent keeps its default.
	 */
	public static Allocation fromJson(JSONObject json) {
		Allocation result = new Allocation();
		String key;
		JSONArray keys = json.names();
		for (int i = 0; keys != null && i < keys.length(); i++) {
			key = keys.optString(i);
			if (key == null || json.isNull(key))
				continue;
			
			if (key.equalsIgnoreCase("RideId")) {
				result.rideId = json.optInt(key);
			} else
			if (key.equalsIgnoreCase("ProductId")) {
				result.slotIndex = json.optInt(key);
			} else
			if (key.equalsIgnoreCase("OrderId")) {
				result.order = json.optInt(key);
			} else
			if (key.equalsIgnoreCase("QuantityUnit")) {
				result.primary = json.optDouble(key);
			} else
			if (key.equalsIgnoreCase("QuantityBonus")) {
				result.secondary = json.optDouble(key);
			} else
			if (key.equalsIgnoreCase("FeedbackUnit")) {
				result.extra = json.optDouble(key);
			} else
			if (key.equalsIgnoreCase("FeedbackBonus")) {
				result.surcharge = json.optDouble(key);
			} else
			if (key.equalsIgnoreCase("FeedbackNote")) {
				result.name = json.optString(key);
			} else
			if (key.equalsIgnoreCase("RegTime")) {
				result.startDate = TextUtil.parseMsDateAlt(json.optString(key));
			} else
			if (key.equalsIgnoreCase("ModiTime")) {
				result.endDate = TextUtil.parseMsDateAlt(json.optString(key));
			} else
			if (key.equalsIgnoreCase("ServerTime")) {
				result.createdDate = TextUtil.parseMsDateAlt(json.optString(key));
			} 
		}
		return result.isValid() ? result : null;
	}
	
    /**
     * ServerTime is not written. FeedbackNote appears only when non-empty, and RegTime only when
     * startDate is set. ModiTime takes createdDate when present, otherwise endDate, otherwise it
     * is omitted.
     */
    public static JSONObject toJson(Allocation a) throws org.json.JSONException {
        JSONObject result = new JSONObject();
        
        result.put("RideId", a.rideId);
        result.put("ProductId", a.slotIndex);
        result.put("OrderId", a.order);
        result.put("QuantityUnit", a.primary);
        result.put("QuantityBonus", a.secondary);
        result.put("FeedbackUnit", a.extra);
        result.put("FeedbackBonus", a.surcharge);
        if ( ! TextUtil.isEmpty(a.name))
        	result.put("FeedbackNote", a.name);

        if (a.startDate != null)
            result.put("RegTime", TextUtil.formatMsDateAlt(a.startDate));

        if (a.createdDate != null) 
            result.put("ModiTime", TextUtil.formatMsDateAlt(a.createdDate));
        else
        if (a.endDate != null) 
            result.put("ModiTime", TextUtil.formatMsDateAlt(a.endDate));
        
        return result;
    }
    
    /**
     * getJSONObject throws JSONException when an element is not an object. Invalid records are
     * dropped, so the list can be shorter than the array.
     */
    public static AllocationList listFromJson(JSONArray array) throws JSONException {
        AllocationList result = new AllocationList();
        JSONObject json;
        Allocation a;
        for (int i = 0; i < array.length(); i++ ) {
            json = array.getJSONObject(i);
            a = RideProductJson.fromJson(json);
            if (a != null)
                result.add(a);
        }
        return result;
    }
    
    /**
     * Produces one object per list element, in list order; an exception from toJson ends the whole
     * conversion.
     */
    public static JSONArray toJsonArray(AllocationList list) throws JSONException {
        JSONArray result = new JSONArray();
        
        JSONObject json;
        
        for (Allocation a : list) {
            json = RideProductJson.toJson(a);
            result.put(json);
        }
        
        return result;
    }

}
