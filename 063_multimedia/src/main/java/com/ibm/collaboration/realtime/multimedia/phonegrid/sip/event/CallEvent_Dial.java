package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.event;

/**
 * An incoming call; the destination address is the caller's SIP address.
 */
public class CallEvent_Dial extends CallEvent {

	private String destAddress = null;

	public CallEvent_Dial() {
		super();
		setEventType(CallEvent.CallEvent_Dial);
	}

	public String getDestAddress() {
		return destAddress;
	}

	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}
}
