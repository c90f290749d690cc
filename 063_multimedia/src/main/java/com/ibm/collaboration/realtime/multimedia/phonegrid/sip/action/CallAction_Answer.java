/*
 * Carries an answer action together with a MediaManager; the constructor sets the type to answer
 * and stores the given manager, which its setter can replace later.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.MediaManager;

public class CallAction_Answer extends CallAction {

	private MediaManager mixerController;
	
	public CallAction_Answer(MediaManager mc) {
		super();
		setActionType(CallAction.CallAction_Answer);
		this.mixerController = mc;
	}

	public MediaManager getMixerController() {
		return mixerController;
	}

	public void setMixerController(MediaManager mixerController) {
		this.mixerController = mixerController;
	}
}
