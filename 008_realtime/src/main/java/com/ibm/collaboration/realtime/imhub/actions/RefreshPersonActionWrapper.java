/*
 * Menu action that wraps the registered RefreshPersonAction, which the constructor looks up by
 * class name. Before the menu shows, the wrapped action receives the selected buddy-list persons
 * and listeners are told to read the enablement again; run and isEnabled delegate to it.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.actions.RefreshPersonAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class RefreshPersonActionWrapper extends Action implements IMenuListener {

	PersonAction refreshPersonAction;

	public RefreshPersonActionWrapper() {

		super(Messages.refreshPersonMenuItem, Action.AS_PUSH_BUTTON);
		this.setId(RefreshPersonAction.ACTION_ID);
		refreshPersonAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.people.actions.RefreshPersonAction"); //$NON-NLS-1$
	}

	/**
	 * The action implementation.
	 */
	public void run() {

		// The lookup may give null; then run does nothing and isEnabled falls back to Action's own
		// state.
		if (refreshPersonAction != null)
			refreshPersonAction.run();
	}

	public void menuAboutToShow(IMenuManager manager) {

		if (refreshPersonAction != null)
			refreshPersonAction.setPersons(BuddyListUtil.getSelectedPersons());
		firePropertyChange(ENABLED, null, null);
	}

	public boolean isEnabled() {

		if (refreshPersonAction != null)
			return refreshPersonAction.isEnabled();
		return super.isEnabled();
	}
}
