/*
 * Converts survey answers between JSON and Posting objects for sync. fromJson and listFromJson
 * read incoming records, while toJson and listToJson build outgoing ones. parseItem adds each
 * record that passes isValid to items and drops the rest.
 */
package sk.alsato.tanzanit.survey;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.model4.Posting;
import sk.alsato.tanzanit.model4.PostingList;

public class SurveyAnswerJson extends SyncResponse
{
	public PostingList items = new PostingList();

	public static Posting fromJson(JSONObject source)
	{
		Posting record = new Posting();

		JSONArray names = source.names();
		// names() gives null for an empty object, which is dropped like an invalid record.
		if(names == null) return null;
		for(int i = 0; i < names.length(); i++)
		{
			String tag = names.optString(i);
			// Keys match case-insensitively. Null values and unknown keys are skipped, so those
			// fields keep their Posting defaults.
			if(tag != null && !source.isNull(tag))
			{
				if(tag.equalsIgnoreCase("SurveyId")) record.postingId = source.optInt(tag);
				else if(tag.equalsIgnoreCase("QuestionId")) record.kind = source.optInt(tag);
				else if(tag.equalsIgnoreCase("AnswerId")) record.lineCount = source.optInt(tag);
				else if(tag.equalsIgnoreCase("AnswerText")) record.code = source.optString(tag);
				else if(tag.equalsIgnoreCase("RegTime")) record.posted = TextUtil.parseMsDateAlt(source.optString(tag));
				else if(tag.equalsIgnoreCase("ModiTime")) record.cleared = TextUtil.parseMsDateAlt(source.optString(tag));
				else if(tag.equalsIgnoreCase("ServerTime")) record.due = TextUtil.parseMsDateAlt(source.optString(tag));
			}
		}

		return record.isValid() ? record : null;
	}

	public static JSONObject toJson(Posting source)
			throws JSONException
	{
		// SurveyId and QuestionId are always written. AnswerId is written only when positive,
		// AnswerText only when non-empty, and RegTime only when set.
		JSONObject result = new JSONObject();
		result.put("SurveyId", source.postingId);
		result.put("QuestionId", source.kind);
		if(source.lineCount > 0) result.put("AnswerId", source.lineCount);
		if(!TextUtil.isEmpty(source.code)) result.put("AnswerText", source.code);
		if(source.posted != null) result.put("RegTime", TextUtil.formatMsDateAlt(source.posted));
		// ModiTime is sent from due, which fromJson fills from ServerTime, and falls back to
		// cleared when due is null.
		Date d = source.due != null ? source.due : source.cleared;
		result.put("ModiTime", TextUtil.formatMsDateAlt(d));
		return result;
	}

	public static PostingList listFromJson(JSONArray source)
			throws JSONException
	{
		PostingList resultList = new PostingList();
		for(int i = 0; i < source.length(); i++)
		{
			// getJSONObject throws JSONException when an element is not an object. Invalid records
			// are skipped, so the list can be shorter than the array.
			JSONObject item = source.getJSONObject(i);
			Posting record = fromJson(item);
			if(record != null) resultList.add(record);
		}
		return resultList;
	}

	public static JSONArray listToJson(PostingList source)
			throws JSONException
	{
		JSONArray resultList = new JSONArray();
		for(Posting item : source)
		{
			JSONObject record = toJson(item);
			resultList.put(record);
		}
		return resultList;
	}

	@Override
	public void parseItem(JSONObject source)
	{
		Posting item = fromJson(source);
		if(item != null) items.add(item);
	}

}
