/*
 * Supplies status code 1 to the inherited status-message editing behaviour.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class EditStatusActiveAction extends EditStatusMsgAction {

	public EditStatusActiveAction() {
		super();
	}

	protected int getStatus() {
		return 1; // active
	}

}
