/*
 * Converts Ride objects to and from the JSON used in sync responses, and collects parsed rides
 * into a list as the base response passes in each item through parseItem. Keys are matched
 * case-insensitively, and rides that fail isValid are dropped during parsing. toJson always writes
 * the core fields, while optional fields are written only when they hold a value.
 */
package sk.alsato.tanzanit.campaign2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.order.Ride;
import sk.alsato.tanzanit.f.order.RideList;

public class RideJson extends SyncResponse
{
	/**
	 * Filled by parseItem; only rides that pass isValid are added.
	 */
	public RideList rides = new RideList();

	public static Ride fromJson(JSONObject source) throws JSONException
	{
		Ride item = new Ride();
		JSONArray keys = source.names();
		for (int i = 0; i < keys.length(); i++)
		{
			String key = keys.optString(i);
			// Keys with a JSON null value are skipped, leaving the field's default, and
			// unrecognised keys fall through every branch and are ignored.
			if ((key == null) || source.isNull(key)) continue;

			if (key.equalsIgnoreCase("RideId")) item.rideId = source.optInt(key);
			else if (key.equalsIgnoreCase("OrderId")) item.order = source.optInt(key);
			else if (key.equalsIgnoreCase("Date")) item.startTime = TextUtil.parseMsDateAlt(source.optString(key));
			else if (key.equalsIgnoreCase("Value")) item.percent = source.optDouble(key);
			else if (key.equalsIgnoreCase("FeedbackNote")) item.note = source.optString(key);
			else if (key.equalsIgnoreCase("RegTime")) item.endTime = TextUtil.parseMsDateAlt(source.optString(key));
			else if (key.equalsIgnoreCase("ModiTime")) item.dueTime = TextUtil.parseMsDateAlt(source.optString(key));
			else if (key.equalsIgnoreCase("State")) item.status = source.optInt(key);
			else if (key.equalsIgnoreCase("NumberRide")) item.label = source.optString(key);
			else if (key.equalsIgnoreCase("ServerTime")) item.modifiedTime = TextUtil.parseMsDateAlt(source.optString(key));
			else if (key.equalsIgnoreCase("Quantity")) item.weight = source.optDouble(key);
			else if (key.equalsIgnoreCase("Feedback")) item.amount = source.optDouble(key);
			else if (key.equalsIgnoreCase("Distribution")) item.category = source.optInt(key);
			else if (key.equalsIgnoreCase("DistributorOrder")) item.title = source.optString(key);
			else if (key.equalsIgnoreCase("Products"))
			{
				item.slots = RideProductJson.listFromJson(source.getJSONArray(key));
			}
		}

		// An invalid ride becomes null, which listFromJson and parseItem then skip.
		if (!item.isValid()) return null;

		return item;
	}

	public static JSONObject toJson(Ride item) throws JSONException
	{
		JSONObject result = new JSONObject();

		result.put("RideId", item.rideId);
		result.put("OrderId", item.order);
		result.put("Date", TextUtil.formatMsDateAlt(item.startTime));
		result.put("Value", item.percent);

		result.put("State", item.status);
		// An empty label is written as "" rather than being left out.
		result.put("NumberRide", TextUtil.isEmpty(item.label) ? "" : item.label);
		result.put("Quantity", item.weight);
		result.put("Feedback", item.amount);

		if (!TextUtil.isEmpty(item.note))
		{
			result.put("FeedbackNote", item.note);
		}
		// Distribution is written only when it is positive, and note and title only when they are
		// non-empty.
		if (item.category > 0)
		{
			result.put("Distribution", item.category);
		}
		if (!TextUtil.isEmpty(item.title))
		{
			result.put("DistributorOrder", item.title);
		}

		if (item.endTime != null)
		{
			result.put("RegTime", TextUtil.formatMsDateAlt(item.endTime));
		}
		// ModiTime uses modifiedTime and falls back to dueTime, so a ride parsed with only
		// ModiTime (stored in dueTime) writes the same value back out.
		result.put("ModiTime", TextUtil.formatMsDateAlt(
				(item.modifiedTime == null) ? item.dueTime : item.modifiedTime));

		if ((item.slots != null) && (item.slots.size() > 0))
		{
			result.put("Products", RideProductJson.toJsonArray(item.slots));
		}

		return result;
	}

	public static RideList listFromJson(JSONArray arrSource) throws JSONException
	{
		RideList result = new RideList();

		for (int i = 0; i < arrSource.length(); i++)
		{
			Ride item = fromJson(arrSource.getJSONObject(i));
			if (item != null)
			{
				result.add(item);
			}
		}

		return result;
	}

	public static JSONArray listToJson(RideList list) throws JSONException
	{
		JSONArray result = new JSONArray();

		// Every ride is written out, with no validity check, unlike listFromJson, which drops
		// invalid entries.
		for (Ride item : list)
		{
			result.put(toJson(item));
		}

		return result;
	}

	@Override
	public void parseItem(JSONObject obj) throws JSONException
	{
		Ride ride = fromJson(obj);
		if (ride != null)
		{
			rides.add(ride);
		}
	}

}
