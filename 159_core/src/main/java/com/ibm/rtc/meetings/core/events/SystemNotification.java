package com.ibm.rtc.meetings.core.events;

/**
 * A {@link SystemNotification} models various events such as server connection lost,
 * presentation cancelled etc. via a string {@link #message} and a user account specified by {@link #sourceUserId}.
 *
 */
public class SystemNotification {
	
	/**
	 * Set only by the constructors; there is no setter for the source user.
	 */
	private String sourceUserId = null;
	private String message = null;
	private long timeStamp; 
	private String imagePath = null;
	
	/**
	 * SystemNotification constructor
	 * @param sourceUserId
	 * @param message
	 * @param timestamp
	 */
	public SystemNotification(String sourceUserId, String message, long timestamp) {
		this.sourceUserId = sourceUserId;
		this.message = message; 
		this.timeStamp = timestamp;
	}
	/**
	 * Leaves message and image path null and the timestamp at 0 until the setters are called.
	 */
	public SystemNotification(String sourceUserId){
		this.sourceUserId = sourceUserId;
	}
	public String getUserId() {
		return sourceUserId;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setTimestamp(long timestamp) {
		this.timeStamp = timestamp;
	}
	public long getTimestamp() {
		return timeStamp;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getImagePath() {
		return imagePath;
	}

}
