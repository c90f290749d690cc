/*
 * Integer constants for telephony presence: two attribute keys and the status codes that the
 * provider turns into strings and compares with received attribute values.
 */
package com.ibm.collaboration.realtime.telephony.status;

public interface TelephonyStatus { 
	  
	public static final int TELEPHONY_STATUS_KEY = 400; 
    public static final int SUTELEPHONY_STATUS_KEY = 401; 

    public final static int TELEPHONE_STATUS_UNKNOWN = 0x00; 
    public final static int TELEPHONE_STATUS_AVAILABLE = 0x01; 
    public final static int TELEPHONE_STATUS_BUSY = 0x02; 
    /**
     * Code 5 sits between 2 and 3, so the codes are not listed in numeric order.
     */
    public final static int SUTELEPHONE_STATUS_BUSY = 0x05;
    public final static int TELEPHONE_STATUS_DO_NOT_DISTURB = 0x03;
    public static final int TELEPHONE_STATUS_NOT_SUT_USER = 0x04; 
    
}
