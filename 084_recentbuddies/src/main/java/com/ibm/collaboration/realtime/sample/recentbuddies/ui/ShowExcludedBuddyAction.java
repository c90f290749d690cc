/*
 * A check-box menu action that tells the view to show or hide excluded buddies, based on its
 * checked state.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class ShowExcludedBuddyAction extends Action {
	
	RecentBuddiesView rbView;

	public ShowExcludedBuddyAction(RecentBuddiesView rbView) {
		super();
		this.rbView = rbView;
		setText("Show Excluded");
	}

	public int getStyle() {
		return IAction.AS_CHECK_BOX;
	}

	/**
	 * By the time run is called the check state has already changed, so it carries the setting the
	 * user just chose.
	 */
	public void run() {
		rbView.showExcludedBuddies(this.isChecked());
	}
}
