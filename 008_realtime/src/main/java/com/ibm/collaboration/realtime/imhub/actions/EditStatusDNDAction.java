/*
 * Supplies status code 3 to the inherited status-message editing behaviour.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class EditStatusDNDAction extends EditStatusMsgAction {

	public EditStatusDNDAction() {
		super();
	}

	protected int getStatus() {
		return 3; // do not disturb
	}

}
