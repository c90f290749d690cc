/*
 * Sends an announcement or notification to a set of people, routing each person by whether they
 * are external. Internal people are grouped by community, and each group gets the same
 * Notification through that community's NotificationService. The context of that send is then
 * cached once per call. External people get a description-only notification through
 * ExternalNotificationService. Opening the send dialog is always done on the SWT display thread,
 * either directly or by posting it there.
 */
package com.ibm.collaboration.realtime.notifications.internal;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.notification.Notification;
import com.ibm.collaboration.realtime.notification.NotificationService;
import com.ibm.collaboration.realtime.notifications.AnnouncementService;
import com.ibm.collaboration.realtime.notifications.actions.SendNotificationHelper;
import com.ibm.collaboration.realtime.notifications.announce.ExternalNotificationService;
import com.ibm.collaboration.realtime.notifications.announce.NotificationContext;
import com.ibm.collaboration.realtime.notifications.announce.NotificationContextCache;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * AnnouncementService implementation
 */
public class AnnouncementServiceImpl implements AnnouncementService {
	/**
	 * AnnouncementService implementation
	 */
	public void sendAnnouncement(String announcement, Person[] persons,
			boolean canReply) {
		// The announcement text becomes the description and the title is null, so it goes through
		// the same internal/external split as any notification.
		sendNotification(null, announcement, persons, canReply);
	}

	/**
	 * AnnouncementService implementation
	 */
	public void sendNotification(String title, String description,
			Person[] targetPersons, boolean canReply) {
		// Identify internal and external persons
		List<Person> internalPersons = new ArrayList<Person>();
		List<Person> externalPersons = new ArrayList<Person>();
		// Each target lands in exactly one list, decided by isExternal, so nobody is sent both
		// kinds of push; targetPersons must not be null or the for-each throws.
		for (Person p : targetPersons) {
			if (p.isExternal()) {
				externalPersons.add(p);
			} else {
				internalPersons.add(p);
			}
		}
		// An empty list gives a zero-length array, and the length checks below then skip that
		// branch entirely.
		Person[] intArray = internalPersons.toArray(new Person[0]);
		Person[] exArray = externalPersons.toArray(new Person[0]);

		// Send internal pushes
		if (intArray.length > 0) {
			Notification notification = new Notification(title, description);
			Map<String, List<Person>> personsByCommunity = PeopleUtil
					.getPersonsByCommunity(intArray);
			// Example: internal persons A and B in community X and C in community Y give two
			// sendNotification calls, one with two presentity keys and one with one, all sharing
			// the notification built above.
			for (String community : personsByCommunity.keySet()) {
				PresentityKey[] pkeys = PeopleUtil
						.getPresentityKeys((List) personsByCommunity.get(community));
				NotificationService ns = getNotificationService(community);
				ns.sendNotification(pkeys, notification, canReply);
			}

			// Cache the context of the sent notification
			NotificationContext notificationContext = new NotificationContext(
					PeopleUtil.getLocalPerson().getId(), PeopleUtil
							.getUIds(intArray), notification, canReply);
			// This is saved once, after all community sends, with the local person's id and the
			// ids of every internal recipient; it is not saved when there are only external
			// recipients.
			NotificationContextCache.getInstance().saveNotificationContext(
					notificationContext);
		}
		if (exArray.length > 0) {
			// Only the description is passed here, so external recipients never receive the title.
			Notification notification = new Notification(description);
			ExternalNotificationService.sendExNotification(exArray, notification);
		}
	}

	private NotificationService getNotificationService(String community) {
		CommunityInternal communityInt = CommunityUtil
				.getCommunity(community);
		// The community id must resolve to a known community, since the result is dereferenced
		// without a check.
		return (NotificationService) communityInt.getRtcSession()
				.getNotificationService();
	}

	/**
	 * AnnouncementService implementation
	 */
	public void openSendAnnouncementDialog(final Person[] persons) {
		// Run directly on the UI thread, otherwise hand off to it
		if (Thread.currentThread() != null && Thread.currentThread().equals(Display.getDefault().getThread())) {
			// Already on the display thread, so the helper runs synchronously and the dialog opens
			// before this method returns.
			SendNotificationHelper.getInstance().run(persons);
		} else {
			// asyncExec returns at once and the helper runs later on the display thread; persons
			// is final so the anonymous Runnable can capture it.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					SendNotificationHelper.getInstance().run(persons);
				}
			});			
		}
	}
}
