/*
 * Drives a participant list controller through a proxy Session whose only real answer is a
 * notification center. An invitation attribute turns into an invitee, and a later removal of that
 * user's entry drops it.
 */
package com.ibm.rtc.meetings.participants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

/**
 * Job: invite people to a room - an invited user who is not in the room shows as an invitee until
 * the user's entry goes.
 */
class InviteeTest {

	@Test
	void anInvitedUserNotInTheRoomBecomesAnInvitee() {
		// The Activator subclass gets a preference store that lives in memory, so no workspace is
		// needed.
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		};
		// Methods returning boolean get false, and every other method except getNotificationCenter
		// gets null.
		final Session session = (Session) Proxy.newProxyInstance(Session.class.getClassLoader(),
				new Class<?>[] { Session.class }, (proxy, method, args) -> method.getName().equals("getNotificationCenter")
						? NotificationCenter.getNotificationCenter("invitee-test")
						: method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		ParticipantListController controller = new ParticipantListController() {
			public Session getSession() {
				return session;
			}
		};
		// The attribute key is the user's id followed by a suffix, and the invitee's name must
		// come out without the suffix.
		controller.processAttributes(new Update("room", false, Arrays.asList(new OperationMemento(
				ParticipantListController.USER_MAP, OperationMemento.CHANGE, "bob.b@example.com.invited", "true", 1))));
		assertEquals("bob.b@example.com", controller.getInvitedParticipants().iterator().next().getName());

		// the user's own entry goes: the invitee goes with it
		controller.processUpdate(new Update("room", true, new ArrayList<OperationMemento>()));
		// The REMOVE operation on the user map carries a later version than the invitation, and
		// after it the invitee list must be empty.
		controller.processUpdate(new Update("room", false, Arrays.asList(new OperationMemento(
				ParticipantListController.USER_MAP, OperationMemento.REMOVE, "bob.b@example.com", "bob.b@example.com", 2))));
		assertTrue(controller.getInvitedParticipants().isEmpty());
	}
}
