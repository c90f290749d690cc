/*
 * Wizard that sends a notification to a fixed recipient list, taken either from a group's persons
 * or passed in directly. It adds a single NotificationsMainPage and always allows finishing. On
 * finish it sends the page's text and allow-reply flag through NotificationMgr.
 */
package com.ibm.collaboration.realtime.notifications.ui;

import com.ibm.collaboration.realtime.notifications.NotificationMgr;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.wizard.Wizard;

public class NotificationsWizard extends Wizard {

	public NotificationsMainPage mainPage;

	protected boolean bAddPartnerWizardCompleted = false;

	protected Group currGroup;
	protected Person currPerson;
	protected Person[] personsToNotify;

	/**
	 * Snapshots the group's persons at construction; later changes to the group are not reread.
	 */
	public NotificationsWizard(Group group) {
		this.currGroup = group;
		this.personsToNotify = group.getPersons();
	}

	public NotificationsWizard(Person[] persons) {
		this.personsToNotify = persons;
	}

	public void addPages() {
		mainPage = new NotificationsMainPage("");
		addPage(mainPage);
	}

	public void addOtherPages() {

	}

	public void init() {

	}

	public Person[] getPersons() {
		return personsToNotify;
	}

	public boolean canFinish() {
		return true;
	}

	/**
	 * Reads mainPage's text widget and flag directly, so addPages must have run and the page
	 * control must exist. The first argument to sendNotification is passed as null.
	 */
	public boolean performFinish() {
		String person = mainPage.notificationText.getText();

		boolean allowReply = mainPage.bAllowReply;

		NotificationMgr.getInstance().sendNotification(null, person, personsToNotify, allowReply);

		return true;
	}

	public boolean performCancel() {
		return true;
	}
}
