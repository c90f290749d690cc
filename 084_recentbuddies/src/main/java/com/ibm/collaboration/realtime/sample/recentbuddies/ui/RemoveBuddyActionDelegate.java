/*
 * Removes the selected recent buddies from the shared buddy list, but only after the user
 * confirms. The inherited recentBuddies array holds the current selection, and the action is
 * disabled whenever that selection is empty.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;
import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddyList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public class RemoveBuddyActionDelegate extends AbstractBuddyActionDelegate{

	
	public String getName() {
		return "Remove";
	}

	public void run(IAction action) {
		// Cancelling the dialog returns before any buddy is removed.
		if (!MessageDialog.openConfirm(null, "Confirm", "Remove buddies?"))
			return;
		for (int i=0; i<recentBuddies.length; i++)
			RecentBuddyList.getInstance().removeRecentBuddy(recentBuddies[i]);
	}

	protected void processRecentBuddySelection(RecentBuddy rb[]) {
		// The superclass handles the selection first; this only adds disabling when nothing is
		// selected.
		super.processRecentBuddySelection(rb);
		if (rb.length==0) {
			proxyAction.setEnabled(false);
			return;
		}
	}

}
