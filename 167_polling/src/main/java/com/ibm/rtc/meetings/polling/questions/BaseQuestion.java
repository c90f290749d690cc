package com.ibm.rtc.meetings.polling.questions;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds question data and returns basic question data structures 
 */
public class BaseQuestion {
	public String Question;
	public List<String> PossibleAnswers;
	public boolean IsMultiAllowed;
	public long Timestamp;
	public String QuestionId;
	public String OwnerDisplayName;
	public boolean OpenChoiceAllowed;
	public String OwnerId;
	
	public BaseQuestion(){
		
	}
	
	/**
	 * Unboxing means a missing "multiAllowed", "timestamp" or "openChoiceAllowed" key throws
	 * NullPointerException. Only "ownerId" is optional.
	 */
	public BaseQuestion(JSONObject jo){
		QuestionId = (String) jo.get("id"); //$NON-NLS-1$
		Question = (String) jo.get("question"); //$NON-NLS-1$
		OwnerDisplayName = (String) jo.get("owner"); //$NON-NLS-1$
		IsMultiAllowed = (Boolean) jo.get("multiAllowed"); //$NON-NLS-1$
		Timestamp = (Long) jo.get("timestamp"); //$NON-NLS-1$
		OpenChoiceAllowed = (Boolean) jo.get("openChoiceAllowed");
		// The list from the JSON object is stored directly.
		PossibleAnswers = (List<String>) jo.get("possibleAnswers"); //$NON-NLS-1$
		
		if (jo.containsKey("ownerId")){
			OwnerId = (String) jo.get("ownerId");
		}
	}
	
	/**
	 * Use this method to clone a question
	 * @param question
	 */
	public BaseQuestion(BaseQuestion question){
		//No ids are copied, as they should be unique and based on a time stamp
		
		this.Question = question.Question;
		// A new list, so editing the clone's answers leaves the original's untouched.
		// PossibleAnswers must not be null.
		this.PossibleAnswers = new ArrayList<String>(question.PossibleAnswers);
		this.IsMultiAllowed = question.IsMultiAllowed;
		this.OwnerDisplayName = question.OwnerDisplayName;
		this.OpenChoiceAllowed = question.OpenChoiceAllowed;
		this.OwnerId = question.OwnerId;
	}
	
	public JSONObject getAsJson(){
		JSONObject jo = new JSONObject();
		jo.put("id", QuestionId); //$NON-NLS-1$
		jo.put("question", Question); //$NON-NLS-1$
		// The timestamp written is the time of serialization, not the Timestamp field.
		jo.put("timestamp", System.currentTimeMillis()); //$NON-NLS-1$
		jo.put("multiAllowed", IsMultiAllowed); //$NON-NLS-1$
		jo.put("owner", OwnerDisplayName); //$NON-NLS-1$
		jo.put("openChoiceAllowed", OpenChoiceAllowed); //$NON-NLS-1$
		// ownerId is left out when null, matching the containsKey check when reading.
		if (OwnerId != null)
			jo.put("ownerId", OwnerId); //$NON-NLS-1$
		
		JSONArray arr = new JSONArray();
		// PossibleAnswers must be non-null here.
		arr.addAll(PossibleAnswers);
		
		jo.put("possibleAnswers", arr); //$NON-NLS-1$
		
		return jo;
	}
}
