/*
 * A CallAction that carries only the Hangup action type.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Hangup extends CallAction {

	public CallAction_Hangup() {
		super();
		setActionType(CallAction.CallAction_Hangup);
	}
}
