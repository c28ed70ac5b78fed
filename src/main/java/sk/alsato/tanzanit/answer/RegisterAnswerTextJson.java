/*
 * Converts RegisterAnswerText records between JSON objects and model objects for sync. parseAnswer
 * and toJson handle one object, parseArray and toJsonArray loop over many, and parseItem, the
 * SyncResponse callback, adds each parsed record to items.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import d.a.a.util.TextUtil;
import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerText;
import sk.alsato.tanzanit.f.questionnaires.RegisterAnswerTextList;

public class RegisterAnswerTextJson extends SyncResponse {
	public RegisterAnswerTextList items = new RegisterAnswerTextList();
	
	public static RegisterAnswerText parseAnswer(JSONObject jo) {
		RegisterAnswerText item = new RegisterAnswerText();
		
		// Keys match case-insensitively and unknown keys are ignored; a key whose value is JSON
		// null is skipped, so that field keeps its default. Dates are read with parseMsDateAlt.
		JSONArray names = jo.names();
		for(int i = 0; i < names.length(); i++) {
			String name = names.optString(i);
			if(name == null || jo.isNull(name))
				continue;
			
			if(name.equalsIgnoreCase("RegisterAnswerTextId")) item.registerAnswerTextId = jo.optInt(name);
			else if(name.equalsIgnoreCase("RegisterAnswerId")) item.registerAnswerId = jo.optInt(name);
			else if(name.equalsIgnoreCase("AnswerTextId")) item.answerTextId = jo.optInt(name);
			else if(name.equalsIgnoreCase("AnswerText")) item.answerText = jo.optString(name);
			else if(name.equalsIgnoreCase("RegTime")) item.regTime = TextUtil.parseMsDateAlt(jo.optString(name));
			else if(name.equalsIgnoreCase("ModiTime")) item.modiTime = TextUtil.parseMsDateAlt(jo.optString(name));
			else if(name.equalsIgnoreCase("ServerTime")) item.serverTime = TextUtil.parseMsDateAlt(jo.optString(name));
		}
		
		// A record that fails isValid comes back as null, and both parseArray and parseItem drop
		// it.
		return item.isValid() ? item : null;
	}
	
	public static JSONObject toJson(RegisterAnswerText item) throws JSONException {
		JSONObject jo = new JSONObject();
		
		// Zero ids and empty text are left out of the object rather than sent as zero or empty.
		if(item.registerAnswerTextId != 0) jo.put("RegisterAnswerTextId", item.registerAnswerTextId);
		if(item.registerAnswerId != 0) jo.put("RegisterAnswerId", item.registerAnswerId);
		if(item.answerTextId != 0) jo.put("AnswerTextId", item.answerTextId);
		if(!TextUtil.isEmpty(item.answerText)) jo.put("AnswerText", item.answerText);
		if(item.regTime != null) jo.put("RegTime", TextUtil.formatMsDateAlt(item.regTime));
		// ModiTime is always written, taking serverTime when it is set and modiTime otherwise.
		jo.put("ModiTime", TextUtil.formatMsDateAlt(item.serverTime != null ? item.serverTime : item.modiTime));
		
		return jo;
	}
	
	public static RegisterAnswerTextList parseArray(JSONArray ja) throws JSONException {
		RegisterAnswerTextList result = new RegisterAnswerTextList();
		
		for(int i = 0; i < ja.length(); i++) {
			// getJSONObject throws JSONException when an element is not an object, which stops the
			// whole array.
			JSONObject jo = ja.getJSONObject(i);
			RegisterAnswerText v = parseAnswer(jo);
			if(v != null)
				result.add(v);
		}
		
		return result;
	}
	
	public static JSONArray toJsonArray(RegisterAnswerTextList list) throws JSONException {
		JSONArray result = new JSONArray();
		
		for(RegisterAnswerText item : list)
			result.put(toJson(item));
		
		return result;
	}
	
	@Override
	public void parseItem(JSONObject jo) {
		RegisterAnswerText item = parseAnswer(jo);
		if(item != null)
			items.add(item);
	}
}
