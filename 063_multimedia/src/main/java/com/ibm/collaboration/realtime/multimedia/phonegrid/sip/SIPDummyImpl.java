/*
 * Implements SIPInterface with no behaviour: the setters ignore their arguments, and each boolean
 * method returns false without reading its input, so a caller sees every configuration, handler
 * and call action as refused.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction;

public class SIPDummyImpl implements SIPInterface {

	public void setDNDMode(boolean dndMode) {
	}

	public boolean configureDeviceURI(String serverAddress, int port,
			String deviceProtocoltype, String publicIpAddressOfStuns,
			String registerId) {
		return false;
	}

	public boolean attachCallEventHandler(SIPCallEventHandler handler) {
		return false;
	}

	public boolean detachCallEventHandler(SIPCallEventHandler handler) {
		return false;
	}

	public boolean processCallAction(CallAction action) {
		return false;
	}

	public void setCallerID(String userURI) {
	}

	/**
	 * Though declared to throw PhoneGridException, this overload never throws; it returns false
	 * like the other one.
	 */
	public boolean configureDeviceURI(String serverAddress, int port,
			String deviceProtocoltype, String publicIpAddressOfStuns,
			String registerId, String deviceUserId)
			throws PhoneGridException {
		return false;
	}

}
