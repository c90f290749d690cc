/*
 * Shared message event codes for the login connectivity view and for editing the global status
 * message, each built once from its path string.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

public class LoginConstants {
	
	// Message Events:
	
	public static MessageEventCode ShowLoginConnectivity = new MessageEventCode("/app/login/connectivity"); //$NON-NLS-1$
   	public static MessageEventCode GlobalEditStatusMsg = new MessageEventCode("/app/status/global/edit/msg");  //$NON-NLS-1$
   
	
	
}
