/*
 * Simulates a two-user room in one process. A fake RtcController stores map entries and echoes
 * every change as an Update, and two proxied sessions, alice and bob, each own an
 * AppshareController and a ContentController initialised against that same fake. Sharing goes
 * through the real screen tab and its OK handler, so the path runs from dialog to appshare
 * controller to room maps and back to both content controllers. Field initialisers build a fresh
 * room with both users joined for each test.
 */
package com.ibm.rtc.meetings.appshare.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.appshare85tk.AppshareContent;
import com.ibm.collaboration.realtime.appshare85tk.AppshareController;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.RtcController;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Alice shares her screen from the share dialog's tab in a room that bob is in: the share is on
 * both projectors, and stopping it, or bob sharing his, takes it off for both and ends her hosting.
 */
class ShareScreenDialogContribTest {

	/** The room: its maps, each change sent back to every participant's controllers. */
	private final Map<String, String> maps = new HashMap<String, String>();
	/**
	 * Only the two map calls are implemented; every other room operation does nothing.
	 */
	private final RtcController room = new RtcController() {
		public void updateMapEntry(String spaceId, String mapName, String key, String value, RequestHandler handler) {
			// Keys combine map name and entry key, so the same key in two maps stays separate and
			// maps.size() counts entries across all maps.
			maps.put(mapName + "/" + key, value);
			// The update is fired from inside the call, so listeners on both sessions receive it
			// before updateMapEntry returns.
			fireUpdate(new Update(spaceId, false, List.of(new OperationMemento(mapName, "change", key, value, 1))));
		}

		public void removeMapEntry(String spaceId, String mapName, String key, RequestHandler handler) {
			String old = maps.remove(mapName + "/" + key);
			// The removal update carries the value that was stored, or null if the key was absent.
			fireUpdate(new Update(spaceId, false, List.of(new OperationMemento(mapName, "remove", key, old, 2))));
		}

		public void join(String spaceId, String password, JSONObject userInfo) {}
		public void leave(String spaceId) {}
		public void refresh(String spaceId) {}
		public void sendMessage(String spaceId, String eventCode, String message, RequestHandler handler) {}
		public void addListEntry(String spaceId, String listName, String value, RequestHandler handler) {}
		public void removeListEntry(String spaceId, String listName, String value, RequestHandler handler) {}
		public void updateMapEntryByPrefix(String spaceId, String mapName, String prefix, String key, String value, RequestHandler handler) {}
		public void removeMapEntrySync(String spaceId, String mapName, String key, RequestHandler handler) {}
		public void removeMapEntryByPrefix(String spaceId, String mapName, String prefix, RequestHandler handler) {}
		public void removeMap(String spaceId, String mapName) {}
		public void clearConnectionState() {}
	};

	/**
	 * Field order matters: room is declared above, so it already exists when join uses it for the
	 * center name and the session proxy.
	 */
	private final AppshareController aliceShare = new AppshareController();
	private final ContentController aliceContent = new ContentController();
	private final Session alice = join("alice", aliceShare, aliceContent);
	private final AppshareController bobShare = new AppshareController();
	private final ContentController bobContent = new ContentController();
	private final Session bob = join("bob", bobShare, bobContent);

	@Test
	void sharedScreenIsOnEveryProjectorUntilStopped() {
		// Alice shares the first monitor, which is the tab's default selection.
		share(alice);

		AppshareContent shared = aliceShare.getContent();
		assertTrue(aliceShare.isHosting());
		// Alice's own projector shows her share as the active content.
		assertEquals(shared, aliceContent.getActiveContent());
		// Bob's copy arrives only through the echoed map updates, so it is a separate object,
		// checked by type, presenter and port.
		AppshareContent seen = (AppshareContent) bobContent.getActiveContent();
		assertEquals("AppShare", seen.getType());
		assertEquals("alice", seen.getPresenter());
		assertEquals(shared.getAppshareEvent().portNumber, seen.getAppshareEvent().portNumber);

		// Stopping from the projector side, not through the appshare controller, is expected to
		// also end alice's hosting.
		aliceContent.deactivateRequest(shared); // Stop
		assertFalse(aliceShare.isHosting());
		assertNull(bobContent.getActiveContent());
		// Bob's content controller drops the content entirely, not just its activation.
		assertNull(bobContent.getContentWithId(seen.getId()));
		// Every map entry written during the share has been removed again.
		assertTrue(maps.isEmpty());
	}

	@Test
	void anotherSharerTakesTheProjectorOver() {
		share(alice);

		share(bob);
		// Alice's hosting ends even though she never stopped it herself.
		assertFalse(aliceShare.isHosting());
		// Ids are compared because alice holds her own copy of bob's content.
		assertEquals(bobShare.getContent().getId(), aliceContent.getActiveContent().getId());
		assertEquals(bobShare.getContent(), bobContent.getActiveContent());
		// Alice's share entry is gone from the maps, leaving exactly two entries.
		assertEquals(2, maps.size(), maps.toString()); // bob's share and the projector
		// Stops bob's share so the test does not end with him hosting; the outcome is not
		// asserted.
		bobShare.doStopSharingCommand(true);
	}

	/**
	 * Runs the screen tab as the dialog would: build its list in a throwaway shell, press OK with
	 * the default selection, then dispose the shell.
	 */
	private static void share(Session session) {
		Shell shell = new Shell();
		ShareScreenDialogContrib screenTab = new ShareScreenDialogContrib();
		screenTab.createComponent(shell, session);
		// handleOkPressed returns false only when nothing is selected, and select(0) on an empty
		// list selects nothing, so this also asserts that at least one monitor was listed.
		assertTrue(screenTab.handleOkPressed());
		shell.dispose();
	}

	private Session join(final String user, final AppshareController share, final ContentController content) {
		// The center's name joins the user with the room's identity hash, so each test instance
		// and each of its two users gets its own notification center.
		final NotificationCenter center = NotificationCenter.getNotificationCenter(user + "@" + System.identityHashCode(room));
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class },
				(proxy, method, args) -> {
					String name = method.getName();
					// getController returns the user's appshare controller only for
					// AppshareController.ID; every unlisted method gets null.
					return "getNotificationCenter".equals(name) ? center : "getUserName".equals(name) ? user
							: "getSpaceId".equals(name) ? "room" : "getRtcController".equals(name) ? room
							: "getContentController".equals(name) ? content
							: "getController".equals(name) && AppshareController.ID.equals(args[0]) ? share : null;
				});
		// Both controllers are initialised and started against the session before it is returned,
		// so they are set up before any share begins.
		for (com.ibm.rtc.meetings.core.AbstractRtc4webController controller : List.of(share, content)) {
			controller.init(session);
			controller.start();
		}
		return session;
	}
}
