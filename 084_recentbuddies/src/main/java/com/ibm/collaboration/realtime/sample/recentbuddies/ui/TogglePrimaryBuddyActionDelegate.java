/*
 * Flips the primary flag on each selected buddy and sets the action's check mark to match the
 * selection. The check mark is set only when all selected buddies share the same primary state.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;

import org.eclipse.jface.action.IAction;

public class TogglePrimaryBuddyActionDelegate extends AbstractBuddyActionDelegate {

	
	public String getName() {
		return "Primary";
	}

	public void run(IAction action) {
		// Each buddy is flipped on its own, so a mixed selection swaps primary and non-primary
		// buddies.
		for (int i=0; i<recentBuddies.length; i++)
			recentBuddies[i].setPrimary(!recentBuddies[i].isPrimary());

	}

	protected void processRecentBuddySelection(RecentBuddy[] rb) {
		super.processRecentBuddySelection(rb);
		if (rb.length==0) {
			proxyAction.setEnabled(false);
			return;
		}
		boolean isPrimary = rb[0].isPrimary();
		boolean same = true;
		for (int i=1; i<rb.length && same; i++)
			if (rb[i].isPrimary()!=isPrimary)
				same = false;
		// In a mixed selection the check mark is left unchanged.
		if (same)
			proxyAction.setChecked(isPrimary);
	}

}
