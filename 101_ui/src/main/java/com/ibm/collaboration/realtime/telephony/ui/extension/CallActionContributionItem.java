package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.rcp.jface.action.SActionContributionItem;

/**
 * Tool bar item of a call action: it carries the action's id and shows only while the action is
 * visible.
 */
public class CallActionContributionItem extends SActionContributionItem {

	public CallActionContributionItem(CallAction action) {
		super(action);
	}

	public boolean isVisible() {
		return super.isVisible() && ((CallAction) getAction()).isVisible();
	}
}
