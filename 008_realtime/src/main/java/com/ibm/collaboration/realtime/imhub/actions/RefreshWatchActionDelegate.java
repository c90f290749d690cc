/*
 * Provides a menu action that asks the people service to refresh the watch on every selected
 * person. The fixed flag keeps it enabled on every selection change. Running it with a null
 * selection does nothing. Private helpers check a selection for an unknown status and for a
 * community whose watch limit is reached.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RefreshWatchActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {
	// The menu item is always enabled while it is visible.
	private static final boolean alwaysEnable = true;

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		Person[] persons = getSelectedPersons();
		PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();

		if (persons != null) {
			for (int i = 0; i < persons.length; i++) {
				// Makes one refreshWatch call per person, in selection order.
				peopleService.refreshWatch(persons[i]);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Because the flag is constant true, the action is enabled for any selection, including an
		// empty one.
		boolean enable = alwaysEnable;

		action.setEnabled(enable);
	}

	/**
	 * Stops at the first person whose status is -1. An empty array returns false.
	 */
	private boolean containsUnknownStatus(Person[] persons) {
		boolean containsUnknownStatus = false;
		for (int i = 0; i < persons.length; i++) {
			// -1 is the unknown status
			if (-1 == persons[i].getStatus()) {
				containsUnknownStatus = true;
				break;
			}

		}

		return containsUnknownStatus;
	}

	private boolean isWatchLimitExceededForAnyCommunity(Person[] persons) {
		boolean limitExceeded = false;
		// Community ids are deduplicated first, so each community is queried once. The loop stops
		// at the first community whose limit is reached.
		ArrayList communityIds = getCommunityIds(persons);
		PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
		// The raw list is cast so the loop can iterate it as strings.
		for (String communityId : (ArrayList<String>) communityIds) {
			if (peopleService.isWatchLimitReached(communityId)) {
				limitExceeded = true;
				break;
			}
		}

		return limitExceeded;

	}

	private ArrayList<String> getCommunityIds(Person[] persons) {
		ArrayList<String> communityIds = new ArrayList<String>();
		for (int i = 0; i < persons.length; i++) {
			// The linear contains check keeps the order of first appearance. For example, persons
			// in communities A, B, A yield [A, B].
			if (!communityIds.contains(persons[i].getCommunityId())) {
				communityIds.add(persons[i].getCommunityId());
			}
		}

		return communityIds;
	}

	public void init(IAction action) {
	}

	public void dispose() {
	}

	public void runWithEvent(IAction action, Event event) {
		// The event is ignored and the selection-based run is used.
		run(action);

	}
}
