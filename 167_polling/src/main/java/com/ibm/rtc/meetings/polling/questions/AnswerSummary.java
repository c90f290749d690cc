package com.ibm.rtc.meetings.polling.questions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds count of responders per possible answer
 */
public class AnswerSummary {
	
	/**
	 * The counts are doubles so the divisions in the percentage methods are floating point.
	 */
	private double timesChosen = 0;
	private double totalTimes = 0;
	private String answerKey = null;
	private boolean isOpenEnded = false;
	private List<String> openResponses = null;
	
	public AnswerSummary(String answer){
		answerKey = answer;
	}
	
	/**
	 * Open-ended summaries have no answerKey, and only they get an openResponses list.
	 */
	public AnswerSummary(){
		isOpenEnded = true;
		openResponses = new ArrayList<String>();
	}
	
	public boolean isOpenEnded(){
		return isOpenEnded;
	}
	
	public boolean matchesAnswer(String option){
		boolean match = false;
		
		// An open-ended summary never matches an option, since its answerKey is null.
		if (!isOpenEnded){
			match = answerKey.equals(option);
		}
		
		return match;
	}
	
	public String getAnswer(){
		return answerKey;
	}
	
	/**
	 * @return a version of the answer text that may be used in the context of the ui, with &s doubled so they are not taken as mnemonics.
	 */
	public String getDisplayAnswer(){
		TextFormatter formatter = new TextFormatter();
		return formatter.withoutMnemonics(answerKey);
	}
	
	public List<String> getOpenResponses(){
		return openResponses;
	}

	/**
	 * Only valid on an open-ended summary; otherwise openResponses is null.
	 */
	public void addResponse(String response){
		openResponses.add(response);
	}
	
	/**
	 * Every response raises the total, but only one containing this answer raises timesChosen.
	 */
	public void addResponse(boolean contains){
		totalTimes = totalTimes + 1;
		if (contains){
			timesChosen = timesChosen + 1;
		}
	}
	
	/**
	 * Removes one response from the total count
	 */
	public void removeResponse(){
		// Only the total drops; timesChosen is left unchanged.
		totalTimes = totalTimes - 1;
	}
	
	public int getTimesChosen(){
		return (int) timesChosen;
	}

	public double getPercentage(){
		// For example, 3 of 4 gives 75.0. With no responses, 0/0 is NaN and 0 is returned instead.
		double percent = (timesChosen/totalTimes)*100;
		Double number = Double.valueOf(percent);
		if (number.isNaN()){
			return 0;
		}
		return percent;
	}
	
	public double getApproxPercentage(){
		// For example, 2 of 3 gives 66.67, which rounds to 67.0. For 0/0, Math.round(NaN) gives 0.
		double approxPercent = Math.round((timesChosen/totalTimes)*100);
		
		return approxPercent;
	}
}
