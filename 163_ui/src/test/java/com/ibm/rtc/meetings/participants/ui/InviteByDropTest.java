/*
 * Drives LiveNamesDropTargetListener with a real SWT drop event and a proxied session whose
 * notification center records each InvitePeople payload. It checks that a drop with a repeated
 * person is handed on once without repeats, and that an empty drop is refused.
 */
package com.ibm.rtc.meetings.participants.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Job: invite others into this room - people dropped on the list are handed on as "InvitePeople". */
class InviteByDropTest {

	/**
	 * Builds a dynamic proxy that answers getNotificationCenter with the given object and other
	 * calls with null. The exceptions are equals and hashCode, which go by identity so a
	 * LinkedHashSet keeps one copy of a repeated proxy.
	 */
	private static <T> T proxy(Class<T> type, Object answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> m.getName().equals("getNotificationCenter") ? answer
						: m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : null));
	}

	@Test
	void droppedPeopleAreInvitedOnce() throws Exception {
		NotificationCenter center = NotificationCenter.getNotificationCenter("inviteByDrop");
		List<Object> invited = new ArrayList<Object>();
		center.addNotificationListener("InvitePeople", n -> invited.add(n.getData()));
		Person alice = proxy(Person.class, null);
		Person bob = proxy(Person.class, null);

		LiveNamesDropTargetListener listener = new LiveNamesDropTargetListener(proxy(Session.class, center));
		// a drop event as SWT makes it (its event type is package-private)
		java.lang.reflect.Constructor<?> dnd = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dnd.setAccessible(true);
		Event swtEvent = (Event) dnd.newInstance();
		Shell shell = new Shell(Display.getDefault());
		swtEvent.widget = shell;
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(swtEvent);
		// Alice twice plus a string: the set keeps alice and bob in first-seen order, and the
		// string is neither a Person nor a Group, so it is skipped.
		event.data = new Object[] { alice, bob, alice, "not a person" };
		listener.drop(event);

		assertEquals(1, invited.size());
		assertArrayEquals(new Person[] { alice, bob }, (Person[]) invited.get(0));

		// An empty array gives no people, so drop sets DROP_NONE and returns before notifying.
		event.data = new Object[0];
		listener.drop(event);
		assertEquals(1, invited.size());
		assertEquals(DND.DROP_NONE, event.detail);
		shell.dispose();
	}
}
