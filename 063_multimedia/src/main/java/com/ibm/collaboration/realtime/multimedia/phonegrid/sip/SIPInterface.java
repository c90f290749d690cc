/*
 * Describes what a SIP provider offers. It configures the device URI it registers with, lets
 * handlers be attached and detached to receive its CallEvents, and takes CallActions through
 * processCallAction.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction;

/**
 * A SIP provider, registered on the SIPProvider extension point.
 */
public interface SIPInterface {

	public void setDNDMode(boolean dndMode);

	public boolean configureDeviceURI(String serverAddress, int port,
			String deviceProtocoltype, String publicIpAddressOfStuns,
			String registerId);

	/**
	 * Unlike the five-argument form, this one also takes the device user ID and may throw
	 * PhoneGridException.
	 */
	public boolean configureDeviceURI(String serverAddress, int port,
			String deviceProtocoltype, String publicIpAddressOfStuns,
			String registerId, String deviceUserId) throws PhoneGridException;

	public boolean attachCallEventHandler(SIPCallEventHandler handler);

	public boolean detachCallEventHandler(SIPCallEventHandler handler);

	public boolean processCallAction(CallAction action);

	public void setCallerID(String userURI);
}
