package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;

/** 
 * A listener for Phonegrid events.
 * 
 *
 */
public interface PhoneGridListener
{	
	/**
	 * Severe log level (numerically lowest level)
	 */
	public static final int ERROR_SEVERE = 0;
	/**
	 * Warning log level
	 */
	public static final int ERROR_WARNING = 1;
	/**
	 * Informational log level
	 */
	public static final int ERROR_INFO = 2;
	
	/**
	 * A Conference Call invitation has come in for this client.
	 * 
	 * @param inv The invitation that has triggered the event
	 */
	public void conferenceCallIncoming(CallInvite inv);
	
	/**
	 * The objects send some errors for debugging.
	 * 
	 * @param level
	 * @param message
	 * @param code
	 */
	public void error(int level, String message, int code);
	
	/**
	 * 
	 * @param callerId - the userId building this request
	 * @param callerUNID - the unique id of the caller
	 * @param destination - the telephone number to be called
	 * @param title - the title of the call, the relevant UI will show
	 * @param mode - the invite mode
	 * @param message - an additional message explaining why the call is made ( purpose )
	 */
	public TelephonyInvite telephonyInviteIncoming(String callerId, String callerUNID, String destination, String title, int mode, String message);

	/**
	 * The caller withdrew the telephony invite it sent for a place.
	 *
	 * @param placeId - the place the invite was for
	 */
	public void telephonyInviteCancelled(String placeId);
}
