/*
 * Run delegate for a buddy-list action that reports, in an information dialog, how many items are
 * selected or that nothing is.
 */
package com.ibm.collaboration.realtime.sample.snippets.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListDelegate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Delegate implementation to be injected by {@link SampleBuddyListCounterAction}
 *
 */
public class SampleBuddyListDelegate implements BuddyListDelegate {

	public void run(ISelection selection) {
		// Alternative place to handle run() calls.
		if (selection != null) {
			// The cast assumes any non-null selection is structured; another ISelection kind would
			// throw ClassCastException.
			IStructuredSelection s = (IStructuredSelection) selection;
			MessageDialog.openInformation(null, "Sample buddylist toolbar contribution (SampleBuddyListDelegate)", "Number of selections: "+s.size());
		} else {
			MessageDialog.openInformation(null, "Sample buddylist toolbar contribution (SampleBuddyListDelegate)", "Nothing is selected.");
		}
	}
	
}
