package com.ibm.rtc.meetings.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.events.SystemNotification;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

class SystemMessageBeforeFirstUpdateTest {

	/**
	 * Job: room chat - a system message (someone joined) that comes before the room's messages is
	 * kept with them, so a refresh of the transcript still shows it.
	 */
	@Test
	void aSystemMessageBeforeTheFirstUpdateIsKept() throws Exception {
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		};
		final Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(),
				new Class<?>[] { Session.class }, (proxy, method, args) -> method.getName().equals("getNotificationCenter")
						? NotificationCenter.getNotificationCenter("system-message-test")
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		MessagesControllerImpl controller = new MessagesControllerImpl() {
			public Session getSession() {
				return session;
			}
		};
		controller.notification(new Notification(this, "createSystemMessage",
				new SystemNotification("system", "Bob Baker joined the meeting.", 1)));
		controller.processUpdate(new Update("room", true, new ArrayList<OperationMemento>()));
		// the first update is processed on a thread of its own
		for (int i = 0; i < 100 && controller.getMessagesCount() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, controller.getMessagesCount());
	}
}
