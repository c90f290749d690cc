/*
 * Supplies status code 2 to the inherited status-message editing behaviour.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class EditStatusAwayAction extends EditStatusMsgAction {

	public EditStatusAwayAction() {
		super();
	}

	protected int getStatus() {
		return 2; // away
	}

}
