package com.ibm.collaboration.realtime.multimedia.phonegrid.telephony;

/**
 * Represents a phone invite that has been sent by the desktop
 *         client to use with a call. 
 */
public abstract class TelephonyInvite {
	
	/**
	 * Return value for getStatus; invite has not received a response
	 */
	public static final int INVITE_NO_RESPONSE = 2;
	
	/**
	 * Return value for getStatus; invite was accepted
	 */
	public static final int INVITE_ACCEPTED = 1;
	
	/**
	 * Return value for getStatus; invite was declined
	 */
	public static final int INVITE_DECLINED = 0;
	
	/**
	 * Return value for getStatus; invite produced an error
	 */
	public static final int INVITE_ERROR = 3;
    
    /**
     * Get the status of the phone invite
     * @return the status of the invite
     */
    public abstract int getStatus();
    
    /**
     * Get the phone number of this invite
     * @return the phone number
     */
    public abstract String getPhoneNumber();
    
    /**
     * Returns the version of the phone
     * @return the version of the phone
     */
	public abstract String getVersion();

}
