/*
 * Turns server JSON objects into Answer records carrying answer texts and keeps the valid ones in
 * answerTexts: parseAnswerText maps the keys, and parseItem adds each non-null result to the list.
 */
package sk.alsato.tanzanit.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.alsato.tanzanit.base.SyncResponse;
import sk.alsato.tanzanit.f.questionnaires.Answer;
import sk.alsato.tanzanit.f.questionnaires.AnswerList;
import d.a.a.util.TextUtil;

public class AnswerTextJson extends SyncResponse {

	public AnswerList answerTexts = new AnswerList();
	
	public AnswerTextJson() {
		super();
	}
	
	/**
	 * Keys are matched case-insensitively, keys holding JSON null are skipped and unknown keys are
	 * ignored. AnswerText is kept as the raw string, and numeric keys that are not numbers become
	 * 0. The method returns null unless isValid accepts the filled Answer.
	 */
	public static Answer parseAnswerText(JSONObject json) {
		Answer answerText = new Answer();
		
	    JSONArray names = json.names();
	    for (int i=0; i<names.length(); i++) {
	    	String name = names.optString(i);
	    	if (name != null) {
	    		if (!json.isNull(name)) {
	    			if (name.equalsIgnoreCase("AnswerTextId")) {
	    				answerText.answerTextId = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("AnswerId")) {
		        		answerText.answerId = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("AnswerText")) {
		        		answerText.text = json.optString(name); 
		        	} else if (name.equalsIgnoreCase("Position")) {
		        		answerText.position = json.optInt(name); 
		        	} else if (name.equalsIgnoreCase("RegTime")) {
		        		answerText.regTime = TextUtil.parseMsDateAlt(json.optString(name)); 
		        	} else if (name.equalsIgnoreCase("ModiTime")) {
		        		// ModiTime is parsed only; the result is not stored on the Answer.
		        		TextUtil.parseMsDateAlt(json.optString(name)); 
		        	} else if (name.equalsIgnoreCase("ServerTime")) {
		        		answerText.serverTime = TextUtil.parseMsDateAlt(json.optString(name)); 
		        	}		    		
	    		}
	    	}
	    }		    
	    if (!answerText.isValid()) {
			answerText = null;
	    }
		
		return answerText;	
	}	
	
	@Override
	public void parseItem(JSONObject json) {

		Answer answerText = parseAnswerText(json);
		// Rejected objects are dropped, so answerTexts holds only Answers that passed isValid.
		if (answerText != null) {
			answerTexts.add(answerText);
		}
	}	
}
