/*
 * A CallAction that carries only the Reject action type.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Reject extends CallAction {

	public CallAction_Reject() {
		super();
		setActionType(CallAction.CallAction_Reject);
	}
}
