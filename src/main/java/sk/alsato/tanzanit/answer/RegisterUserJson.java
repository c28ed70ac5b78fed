/*
 * Converts register-user records between the server's JSON and RegisterUserRecord in both
 * directions. Server keys map onto record fields under different names, for example ProfileId to
 * status, RegisterId to flags and UserId to count. The nested Answers array is handed to
 * RegisterAnswerJson for both parsing and writing. parseItem adds each parsed record that passes
 * isSyncable to registerUsers.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.RegisterUserRecord;
import sk.alsato.tanzanit.f.questionnaires.RegisterUserRecordList;
import d.a.a.util.TextUtil;

public class RegisterUserJson extends SyncResponse {
	public RegisterUserRecordList registerUsers = new RegisterUserRecordList();
	
	public RegisterUserJson() {
		super();
	}

	/**
	 * The names null check lets an empty object, for which names() returns null, skip the loop.
	 * Such an object then goes straight to the isSyncable check.
	 */
	public static RegisterUserRecord parseRegisterUser(JSONObject json) throws JSONException {

		RegisterUserRecord registerUser = new RegisterUserRecord();
		
	    JSONArray names = json.names();
	    for (int i=0; names != null && i<names.length(); i++) {
	    	String name = names.optString(i);
	    	if (name != null) {
	    		if (!json.isNull(name)) {
	    			if (name.equalsIgnoreCase("RegisterUserId")) {
	    				registerUser.serverId = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("ProfileId")) {
		        		registerUser.status = json.optInt(name);
		        	} else if (name.equalsIgnoreCase("RegisterId")) {
		        		registerUser.flags = json.optInt(name);
		        	} else if (name.equalsIgnoreCase("UserId")) {
		        		registerUser.count = json.optInt(name);
		        	} else if (name.equalsIgnoreCase("StateUser")) {
		        		registerUser.kind = json.optInt(name);
		        	} else if (name.equalsIgnoreCase("RegTime")) {
		        		registerUser.createdDate = TextUtil.parseMsDateAlt(json.optString(name)); 
		        	} else if (name.equalsIgnoreCase("ModiTime")) {
		        		registerUser.updatedDate = TextUtil.parseMsDateAlt(json.optString(name)); 
		        	} else if (name.equalsIgnoreCase("State")) {
		        		registerUser.priority = json.optInt(name);
		        	} else if (name.equalsIgnoreCase("ServerTime")) {
		        		// ServerTime is kept as raw text in label and is not parsed as a date.
		        		registerUser.label = json.optString(name);
		        	} else if (name.equalsIgnoreCase("Answers")) {
		        		// getJSONArray throws a JSONException when Answers is not an array, and
		        		// that exception ends the whole parse.
		        		registerUser.owner = RegisterAnswerJson.fromJsonArray(json.getJSONArray(name));
	        		}		    		
	    		}
	    	}
	    }			    
	    // A record that fails isSyncable is returned as null, so the caller skips it.
	    if (!registerUser.isSyncable()) {
	    	registerUser = null;
	    }
		
		return registerUser;
	}
	
	/**
	 * Integer fields equal to 0 and null dates are left out of the JSON. For example, serverId 7
	 * with every other field 0 or null gives {"RegisterUserId":7}. Because of this, a 0 value is
	 * not sent and reads back as absent.
	 */
	public static String toJson(RegisterUserRecord registerUser) throws JSONException {

		JSONObject json = new JSONObject();
		
		if (registerUser.serverId != 0) {
			json.put("RegisterUserId", registerUser.serverId);
		}
		if (registerUser.status != 0) {
			json.put("ProfileId", registerUser.status);
		}
		if (registerUser.flags != 0) {
			json.put("RegisterId", registerUser.flags);
		}
		if (registerUser.count != 0) {
			json.put("UserId", registerUser.count);
		}
		if (registerUser.kind != 0) {
			json.put("StateUser", registerUser.kind);
		}
		if (registerUser.createdDate != null) {
			json.put("RegTime", TextUtil.formatMsDateAlt(registerUser.createdDate));
		}
		if (registerUser.priority != 0) {
			json.put("State", registerUser.priority);
		}
		// ServerTime falls back to the modification date when no server text is set
		if (!TextUtil.isEmpty(registerUser.label)) {
			json.put("ServerTime",  registerUser.label);
		} else if (registerUser.updatedDate != null) {
			json.put("ServerTime",  TextUtil.formatMsDateAlt(registerUser.updatedDate));
		}
		// Answers is written only when the owner list exists and has at least one entry.
		if (registerUser.owner != null && registerUser.owner.size() > 0) {
			json.put("Answers", RegisterAnswerJson.toJsonArray(registerUser.owner));
		}
		
		return json.toString();
	}
	
	@Override
	public void parseItem(JSONObject json) throws JSONException {

		RegisterUserRecord registerUser = parseRegisterUser(json);
		if (registerUser != null) {
			// Records rejected by parseRegisterUser do not reach registerUsers.
			registerUsers.add(registerUser);
		}
	}
}
