package com.ibm.rtc.meetings.polling;

/**
 * Class of static strings for the realtime keys for this module.
 *
 */
public class PollingKeys {
	// keys for the JSONObjects
	public static final String OPEN_CHOICE_ALLOWED = "openChoiceAllowed";
	public static final String POSSIBLE_ANSWERS = "possibleAnswers";
	public static final String MULTIPLE_ALLOWED = "multiAllowed";
	public static final String OWNER = "owner";
	public static final String TIMESTAMP = "timestamp";
	public static final String QUESTION = "question";
	/**
	 * The same "id" key names the question in stored questions and in responses.
	 */
	public static final String QUESTION_ID = "id";
	public static final String RESPONSE = "response";
	public static final String RESPONSE_ARRAY = "responseArray";
	/**
	 * Its value is the asking id (question id plus timestamp) of the poll to close.
	 */
	public static final String CLOSE_POLL = "closed";
	public static final String OWNER_ID = "ownerId";

}
