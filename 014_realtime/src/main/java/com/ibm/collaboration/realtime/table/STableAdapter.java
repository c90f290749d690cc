/*
 * A single shared listener turns table Expand and Collapse events into model state. When the
 * event's data is a GroupNode, it sets the node's expanded flag to match and saves the buddy list
 * with false. Other elements and event types are ignored.
 */
package com.ibm.collaboration.realtime.table;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class STableAdapter implements Listener {
	private static STableAdapter adapter = new STableAdapter();

	private STableAdapter() {
	}

	static STableAdapter getInstance() {
		return adapter;
	}

	public void handleEvent(Event event) {

		Object element = event.data;

		if (SWT.Expand == event.type) {
			if (element instanceof GroupNode) {
				GroupNode group = (GroupNode) element;
				group.setExpanded(true);
				// Saving after each toggle keeps the group's open or closed state across sessions.
				BuddyListMgr.getInstance().saveBuddyList(false);
			}
		}
		else if (SWT.Collapse == event.type) {
			if (element instanceof GroupNode) {
				GroupNode group = (GroupNode) element;
				group.setExpanded(false);
				BuddyListMgr.getInstance().saveBuddyList(false);

			}
		}

	}
}
