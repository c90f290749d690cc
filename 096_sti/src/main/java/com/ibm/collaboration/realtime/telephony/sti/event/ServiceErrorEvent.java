/*
 * Defines the reason codes and accessors of the service error event. The receiver branches on
 * getReasonCode, while getReason carries text and getCallId ties the error to a call. The codes
 * are grouped by range: general service states 0 to 6, rules errors from 0x10, device errors from
 * 0x20, and call and conference errors from 0x40.
 */
package com.ibm.collaboration.realtime.telephony.sti.event;

/*
 * ServiceError event gets sent from the telephony provider to the client
 * (through the widget). It let's the client know of any processing error for
 * specific commands.
 * 
 */
public interface ServiceErrorEvent extends STIEvent {

	String TYPE = "serviceError";

	
	/**
	 * Zero is the only code that means success; every other constant names a failure.
	 */
	int NO_ERROR = 0;

	int SERVICE_SHUTDOWN = 1;

	int SERVICE_FAILURE = 2;

	int SERVICE_NOT_READY = 3;

	int SERVICE_USER_SESSION_NOT_FOUND = 4;

	int SERVICE_PROCESSING_ERROR = 5;

	int SERVICE_FAILED_TO_GET_USER_TOKEN = 6;

	/**
	 * 0x10 is 16 in decimal, so the rules block starts clear of the general codes 0 to 6.
	 */
	int SERVICE_GENERIC_RULES_ERROR = 0x10;

	int SERVICE_SET_RULE_ERROR = 0x11;

	int SERVICE_GENERIC_DEVICE_ERROR = 0x20;

	int SERVICE_SET_PREFERRED_TARGET_ERROR = 0x21;

	int SERVICE_GET_DEVICE_LIST_ERROR = 0x22;

	int SERVICE_GET_NAMED_DEVICE_LISTS_ERROR = 0x23;

	int SERVICE_GET_PREFERRED_TARGET_ERROR = 0x24;

	int SERVICE_SET_DEVICE_LIST_ERROR = 0x25;

	int SERVICE_SET_NAMED_DEVICE_LIST_ERROR = 0x26;
	
	int SERVICE_NUMBER_NOT_CONVERTIBLE_ERROR = 0x27;

	int SERVICE_GENERIC_CALL_ERROR = 0x40;

	int SERVICE_CREATE_CONFERENCE_ERROR = 0x41;

	int SERVICE_START_CONFERENCE_ERROR = 0x42;

	int SERVICE_DIAL_CONFERENCE_MODERATOR_ERROR = 0x43;

	int SERVICE_DIAL_CONFERENCE_USER_ERROR = 0x44;

	int SERVICE_STOP_CONFERENCE_ERROR = 0x45;

	int SERVICE_DELETE_CONFERENCE_ERROR = 0x46;

	int SERVICE_HANGUP_USERS_ERROR = 0x47;

	int SERVICE_CONFERENCE_ENDED_ERROR = 0x48;

	int SERVICE_LOCK_CONFERENCE_ERROR = 0x49;

	/**
	 * The literals are hexadecimal, so 0x50 comes after 0x49 and is 80, not 74. Values 0x4A to
	 * 0x4F are not taken, and the same gap follows 0x59 and 0x69, so check existing values before
	 * adding a code.
	 */
	int SERVICE_UNLOCK_CONFERENCE_ERROR = 0x50;

	int SERVICE_MUTE_CONFERENCE_ERROR = 0x51;

	int SERVICE_UNMUTE_CONFERENCE_ERROR = 0x52;

	int SERVICE_MUTE_USER_ERROR = 0x53;

	int SERVICE_UNMUTE_USER_ERROR = 0x54;

	int SERVICE_UNKNOWN_CONFERENCE = 0x55;

	int SERVICE_INVALID_STATE_ERROR = 0x56;

	int SERVICE_DROP_CALL_ERROR = 0x57;

	int SERVICE_UNKNOWN_CALLID_ERROR = 0x58;

	int SERVICE_CALL_RESOURCE_BUSY_ERROR = 0x59;

	int SERVICE_CALL_UNABLE_TO_REACH_CALLING_DEVICE_ERROR = 0x60;
	
	int SERVICE_CALL_UNABLE_TO_CONFERENCE = 0x61;
	
	int SERVICE_CALL_UNABLE_TO_MERGE = 0x62;
	
	int SERVICE_CALL_UNABLE_TO_TRANSFER = 0x63;
	
	int SERVICE_CALL_UNABLE_TO_CONNECT = 0x64;
	
	int SERVICE_CALL_UNABLE_TO_ALTERNATE_FOR_RETRIEVE = 0x65;
	
	int SERVICE_CALL_UNABLE_TO_HOLD_AFTER_ALTERNATE = 0x66;
	
	int SERVICE_CALL_UNABLE_RETRIEVE = 0x67;
	
	int SERVICE_CALL_UNABLE_TO_RETRIEVE_FOR_ALTERNATE = 0x68;
	
	int SERVICE_CALL_STATE_TRANSITION_WORKFLOW_FAILURE = 0x69;
	
	int SERVICE_CALL_UNABLE_TO_FIND_CONSULTATION = 0x70;
	
	int SERVICE_CALL_UNABLE_HOLD = 0x71;
	
	int SERVICE_CALL_HOLD_ERROR = 0x72;
	
	int SERVICE_CALL_RETRIEVE_ERROR = 0x73;
	
	int SERVICE_CALL_ALTERNATE_ERROR = 0x74;
	
	int getReasonCode();

	String getReason();

	String getCallId();
	
	

}
