/*
 * A Dial CallAction. It holds the MediaManager the dialled call connects to, fixed at
 * construction, and a destination address that stays null until setDestAddress is called.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.MediaManager;

public class CallAction_Dial extends CallAction {

	private MediaManager mixerController;

	private String destAddress = null;

	public CallAction_Dial(MediaManager mc) {
		super();
		setActionType(CallAction.CallAction_Dial);
		this.mixerController = mc;
	}

	public MediaManager getMixerController() {
		return mixerController;
	}

	public String getDestAddress() {
		return destAddress;
	}

	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}
}
