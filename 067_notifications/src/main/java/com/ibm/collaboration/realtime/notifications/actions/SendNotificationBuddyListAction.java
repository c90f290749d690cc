/*
 * Buddy-list action that opens SendNotificationDialog for the selected people who may receive an
 * announcement. getPeople filters the selection, and checkActionSate and isEnabled both use that
 * filter to set enablement. Enablement is rechecked on selection change, logout, an
 * AllowAnnouncements policy change and partner status changes. run filters again and opens the
 * dialog on the first filtered person's community.
 */
package com.ibm.collaboration.realtime.notifications.actions;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.notifications.ui.SendNotificationDialog;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.ArrayList;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SendNotificationBuddyListAction extends BuddyListAction {

	/**
	 * With no selection the enabled state is left as it is. Otherwise the action is enabled only
	 * if at least one filtered person remains and the helper's shouldEnable accepts them.
	 */
	protected void checkActionSate() {
		boolean enabled = false;
		if (selection == null) {
			return;
		}
		Person[] persons = getPeople((StructuredSelection) selection);
		if (persons.length > 0) {
			enabled = SendNotificationHelper.getInstance().shouldEnable(
					persons);
		}
		setEnabled(enabled);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		checkActionSate();
	}

	/**
	 * Same test as checkActionSate, but a null selection returns false, and the result is also
	 * pushed into setEnabled.
	 */
	public boolean isEnabled() {
		boolean enabled = false;
		if (selection == null) {
			return enabled;
		}
		Person[] persons = getPeople((StructuredSelection) selection);
		if (persons.length > 0) {
			enabled = SendNotificationHelper.getInstance().shouldEnable(
					persons);
		}
		setEnabled(enabled);
		return enabled;
	}

	/**
	 * Reads the selection field and keeps people who can accept chat, then applies one of two
	 * checks. An internal person passes when isSendAnnouncmentAllowed is true. An external person
	 * passes only when isSendAnnouncment2ExUserAllowed is true. For example, an external person
	 * always enters the inner branch, so the second check alone decides whether they are kept.
	 */
	private Person[] getPeople(StructuredSelection ss) {

		ArrayList allPeople = ActionUtil
				.getAllPersons((StructuredSelection) selection);
		ArrayList returnPeople = new ArrayList();
		for (int i = 0; i < allPeople.size(); i++) {
			Person person = (Person) allPeople.get(i);
			if (PeopleUtil.canAcceptChat(person)) {
				if (!SendNotificationHelper.getInstance()
						.isSendAnnouncmentAllowed(person)
						|| person.isExternal()) {
					if (SendNotificationHelper.getInstance()
							.isSendAnnouncment2ExUserAllowed(person)
							&& person.isExternal())
						returnPeople.add(person);
				} else
					returnPeople.add(person);
			}
		}
		return (Person[]) returnPeople.toArray(new Person[returnPeople.size()]);
	}

	@Override
	public void run() {
		Shell shell;
		if (selection instanceof StructuredSelection) {
			// Records the IME input mode of the first undisposed shell as the shared string
			// IMhubIME before the dialog opens.
			Shell[] shellList = Display.getDefault().getShells();
			shell = null;
			for (int i = 0; i < shellList.length; i++) {
				if (!shellList[i].isDisposed()) {
					shell = shellList[i];
					break;
				}
			}
			if (shell != null) {
				UiPlugin.getDefault().setSharedString("IMhubIME", //$NON-NLS-1$
						String.valueOf(shell.getImeInputMode()));
			}
			Person[] personList = getPeople((StructuredSelection) selection);
			if (personList.length > 0) {
				// The dialog is parented to the active workbench window's shell and takes its
				// community id from the first person for the whole list.
				SendNotificationDialog dlg = new SendNotificationDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
								.getShell(), personList[0].getCommunityId(),
						SWT.NONE);
				dlg.setPersons(personList);
				dlg.open();
			}
		}
	}

	protected void handleCommunityLoginEvent(CommunityLoginEvent event) {
		int communityLoginState = event.getType();
		if (CommunityLoginEvent.TYPE_LOGGED_OUT == communityLoginState) {
			checkActionSate();
		}
	}

	protected void handlePolicyChanged(MessageEvent event) {
		// Other policy keys leave the enabled state unchanged.
		String policyKey = (String) event.getProperty("policyKey"); //$NON-NLS-1$
		if ("AllowAnnouncements".equals(policyKey)) {//$NON-NLS-1$
			checkActionSate();
		}
	}

	protected void handlePartnerStatusChange() {
		checkActionSate();
	}
}
