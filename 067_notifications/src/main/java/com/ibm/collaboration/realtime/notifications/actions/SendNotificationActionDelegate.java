/*
 * Runs the send-notification action on the current selection: each run copies the selected groups
 * and persons into one shared SendNotificationAction, then runs it.
 */
package com.ibm.collaboration.realtime.notifications.actions;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.GroupActionDelegate;

import org.eclipse.jface.action.IAction;

public class SendNotificationActionDelegate extends GroupActionDelegate {

	/**
	 * One instance is reused for every run, so its groups and persons are set again before each
	 * run.
	 */
	SendNotificationAction sendNotificationAction = new SendNotificationAction();

	public void run(IAction action) {
		Group[] groups = this.getSelectedGroups();
		sendNotificationAction.setGroups(groups);
		Person[] persons = this.getSelectedPersons();
		sendNotificationAction.setPersons(persons);
		sendNotificationAction.run();
	}
}
