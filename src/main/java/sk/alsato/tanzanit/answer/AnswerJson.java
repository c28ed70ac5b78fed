/*
 * Turns server JSON objects into Form records and keeps the valid ones in answers: parseAnswer
 * maps the keys onto a new Form, and parseItem adds each non-null result to the list.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.Form;
import sk.alsato.tanzanit.f.questionnaires.FormListItems;
import d.a.a.util.TextUtil;

public class AnswerJson extends SyncResponse {

	public FormListItems answers = new FormListItems();
	
	public AnswerJson() {
		super();
	}
	
	/**
	 * Keys are matched case-insensitively, keys holding JSON null are skipped and unknown keys are
	 * ignored. optInt gives 0 for a value that is not numeric, so such a field keeps 0. The filled
	 * Form is returned only if isValid accepts it, otherwise null.
	 */
	public static Form parseAnswer(JSONObject json) {
		Form answer = new Form();
		
	    JSONArray names = json.names();
	    for (int i=0; i<names.length(); i++) {
	    	String name = names.optString(i);
	    	if (name != null) {
	    		if (!json.isNull(name)) {
	    			if (name.equalsIgnoreCase("AnswerId")) {
	    				answer.answerId = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("QuestionId")) {
		        		answer.questionId = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("TypeId")) {
		        		answer.typeId = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("CountRow")) {
		        		answer.countRow = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("RegTime")) {
		        		answer.regTime = TextUtil.parseMsDateAlt(json.optString(name)); 
		        	} else if (name.equalsIgnoreCase("ModiTime")) {
		        		// ModiTime is parsed only; the result is not stored on the Form.
		        		TextUtil.parseMsDateAlt(json.optString(name)); 
		        	} else if (name.equalsIgnoreCase("ServerTime")) {
		        		answer.serverTime = TextUtil.parseMsDateAlt(json.optString(name)); 
		        	}		    		
	    		}
	    	}
	    }		    
	    if (!answer.isValid()) {
	    	answer = null;
	    }
		
		return answer;	
	}
	
	@Override
	public void parseItem(JSONObject json) {

		Form answer = parseAnswer(json);
		// Objects rejected by parseAnswer are dropped, so answers holds only Forms that passed
		// isValid.
		if (answer != null) {
			answers.add(answer);
		}
	}
}
