/*
 * Callback contract that runs a buddy-list action against a selection.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.viewers.ISelection;

public interface BuddyListDelegate {

	public void run(ISelection selection);
	
}
