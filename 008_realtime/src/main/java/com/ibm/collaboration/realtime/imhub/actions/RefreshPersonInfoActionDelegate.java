/*
 * Provides a menu action that refreshes one selected person's information. On each selection
 * change it is enabled only when exactly one non-anonymous person is selected. Running it first
 * stores a "userId,email" value under the "refreshPerson" plugin preference, then passes the
 * person to the registered refresh person action. The persons come from the inherited
 * getSelectedPersons, read after the superclass has seen the new selection.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RefreshPersonInfoActionDelegate extends LiveNameActionDelegate implements IActionDelegate2, IWorkbenchWindowActionDelegate {
	public final static String ACTION_ID = RefreshPersonInfoActionDelegate.class.getName();
	
	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		Person[] persons = getSelectedPersons();
		// A null selection and a multi-person selection both do nothing, which matches the
		// enablement rule in selectionChanged.
		if (persons != null && persons.length == 1) {
			// The preference is written and saved before the refresh action runs, so the value is
			// already stored when the refresh starts.
			notifyPersonRefreshPropertyChanged(persons);
			// The refresh is done by a person action looked up by its id string, and it must be
			// given the persons before run is called.
			PersonAction personAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.people.actions.RefreshPersonAction");
			personAction.setPersons(persons);
			personAction.run();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		Person[] persons = getSelectedPersons();
		if (persons != null && persons.length == 1) {
			// A single anonymous person disables the action, just as an empty or multiple
			// selection does.
			if (PeopleUtil.isAnonymous(persons[0])) {
				action.setEnabled(false);
			} else {
				action.setEnabled(true);
			}
		} else {
			action.setEnabled(false);
		}
	}

	public void init(IAction action) {
		// The menu label is set once, when the action is initialised.
		action.setText(Messages.refreshPersonMenuItem);
	}

	public void dispose() {
	}

	public void runWithEvent(IAction action, Event event) {
		run(action);
	}

	/**
	 * For each person this resolves the community from the person's provider id and pairs that
	 * community's user id with the person's email. It saves the preference on every iteration, so
	 * a later person overwrites an earlier one. Each Person must be a PersonInternal for the casts
	 * to succeed.
	 */
	private void notifyPersonRefreshPropertyChanged(Person[] persons) {
		String value = null;
		for (int i = 0; i < persons.length; i++) {
			Person person = persons[i];
			String email = PeopleInternalUtil.getEmail((PersonInternal)person);		
			CommunityInternal community = CommunityUtil
					.getCommunity(((PersonInternal)person).getCommunityProviderId());
			if (community != null) {
				value = community.getUserId();
			}
			String refreshValue = value + "," + email;
			PeopleApiPlugin.getDefault().getPluginPreferences().setValue("refreshPerson", refreshValue);
			PeopleApiPlugin.getDefault().savePluginPreferences();
		}
	}
}
