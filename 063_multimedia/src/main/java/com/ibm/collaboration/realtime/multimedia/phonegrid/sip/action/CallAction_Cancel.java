/*
 * A CallAction that carries only the Cancel action type.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action;

public class CallAction_Cancel extends CallAction {

	public CallAction_Cancel() {
		super();
		setActionType(CallAction.CallAction_Cancel);
	}
}
