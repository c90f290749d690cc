package com.ibm.collaboration.realtime.imhub.actions;

/**
 * The is the action to set the status to in a meeting
 *
 */
public class SetStatusMtgAction extends SetStatusAction {

    @Override
	protected int getStatus() {
		// The status value SetStatusAction uses for "in a meeting".
		return 5;
	}
}
