/*
 * Carries one conference-controller notification. The type, fixed at construction, chooses which
 * ConferenceControllerListener method deliver invokes. The other fields stay unset (null, or 0 for
 * reason) until a producer calls their setters. A sender creates the event with its type and
 * source, sets the fields that type reports, then calls deliver for a listener. Nothing copies the
 * fields, so later setter calls change what any listener holding the event sees.
 */
package com.ibm.collaboration.realtime.telephony.tcspi.event;

import java.util.EventObject;
import java.util.Properties;

/**
 * An event of a conference controller. The type picks the listener method {@link #deliver} calls;
 * the other fields carry what that type reports.
 */
public class ConferenceControllerEvent extends EventObject {

	/**
	 * EventObject is Serializable; its source field is transient and is not kept through
	 * serialization.
	 */
	private static final long serialVersionUID = 1L;

	/** The conference was bound on the server and is ready. */
	public static final int CONFERENCE_READY = 1;
	/** Binding the conference failed. */
	public static final int DISCONNECTED = 2;
	/**
	 * These codes, like the documented ones, map one to one to a case in deliver; 1 through 14 are
	 * all used.
	 */
	public static final int USER_ENTERED = 3;
	public static final int USER_LEFT = 4;
	public static final int USER_PROPERTY_CHANGE = 5;
	public static final int USER_RENAMED = 6;
	/** The place could not be entered, or the conference could not be bound; the reason is set. */
	public static final int SERVICE_ERROR = 7;
	public static final int CONFERENCE_PROPERTY_CHANGE = 8;
	public static final int CONFIG = 9;
	/** The conference activity of the place was found. */
	public static final int CONNECTED = 10;
	public static final int ERROR_MESSAGE = 11;
	public static final int PLACE_LEFT = 12;
	public static final int DIAL_ME_RESPONSE = 13;
	public static final int DIAL_USER_RESPONSE = 14;

	/**
	 * Final, so the listener method an event reaches cannot change after construction.
	 */
	private final int type;
	/**
	 * An int that reads 0 when never set, so 0 cannot be told apart from "no reason".
	 */
	private int reason;
	private String userId;
	private String userName;
	private String displayName;
	private String propertyKey;
	private String propertyValue;
	/**
	 * Held by reference; changes the producer makes to the Properties later are visible through
	 * getConfig.
	 */
	private Properties config;
	private String errorCode;
	private String errorMessage;
	private String errorReason;
	private String number;

	/**
	 * EventObject rejects a null source with IllegalArgumentException, so every event needs a
	 * non-null source.
	 */
	public ConferenceControllerEvent(int type, Object source) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Calls the listener method of this event's type. */
	public void deliver(ConferenceControllerListener listener) {
		// Example: type 7 calls serviceError, and type 12 calls placeLeft. Any value outside 1
		// through 14, such as 0, falls to default and no listener method runs.
		switch (type) {
		case CONFERENCE_READY:
			listener.conferenceReady(this);
			break;
		case DISCONNECTED:
			listener.disconnected(this);
			break;
		case USER_ENTERED:
			listener.userEntered(this);
			break;
		case USER_LEFT:
			listener.userLeft(this);
			break;
		case USER_PROPERTY_CHANGE:
			listener.userPropertyChange(this);
			break;
		case USER_RENAMED:
			listener.userRenamed(this);
			break;
		case SERVICE_ERROR:
			listener.serviceError(this);
			break;
		case CONFERENCE_PROPERTY_CHANGE:
			listener.conferencePropertyChange(this);
			break;
		case CONFIG:
			listener.config(this);
			break;
		case CONNECTED:
			listener.connected(this);
			break;
		case ERROR_MESSAGE:
			listener.errorMessage(this);
			break;
		case PLACE_LEFT:
			listener.placeLeft(this);
			break;
		case DIAL_ME_RESPONSE:
			listener.dialMeResponse(this);
			break;
		case DIAL_USER_RESPONSE:
			listener.dialUserResponse(this);
			break;
		default:
			break;
		}
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public Properties getConfig() {
		return config;
	}

	public void setConfig(Properties config) {
		this.config = config;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
