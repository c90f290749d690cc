/*
 * A check-box action that passes its checked state to the view to turn the online-only display on
 * or off.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class ToggleShowOnlineOnlyAction extends Action {

	RecentBuddiesView rbView;

	public ToggleShowOnlineOnlyAction(RecentBuddiesView rbView) {
		super();
		this.rbView = rbView;
		setText("View Online Only");
	}

	public int getStyle() {
		return IAction.AS_CHECK_BOX;
	}

	public void run() {
		rbView.showOnlineOnly(this.isChecked());
	}
}
