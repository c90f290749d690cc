/*
 * Tests hosting through AppshareController and HostAdapter. The first test runs a controller
 * through start, pause, resume and stop, and checks that a Host85Monitor on the shared
 * notification center hears exactly one start and one stop. The second test checks that a remove
 * update sent to a fresh controller returns without throwing. The third test wraps a recording
 * proxy of Host85 in a HostAdapter and checks which host calls each classic window makes.
 */
package com.ibm.collaboration.realtime.appshare85tk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.appshare.vp.HostAdapter;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;

/**
 * Hosting through the session's appshare controller: the monitor hears it start and stop, and a
 * classic host runs its windows on an 8.5 host.
 */
public class AppshareControllerTest {

	@Test
	public void monitorHearsHostingStartAndStop() {
		final List<String> heard = new ArrayList<String>();
		// The monitor subscribes in its constructor, so it must exist before sharing starts or it
		// misses the start notification.
		new Host85Monitor(new RecordingListener(heard));
		AppshareController controller = new AppshareController();

		Properties properties = new Properties();
		properties.put("sharingType", 2);
		properties.put("sharingHandle", 0);
		controller.doStartSharingCommand(properties);
		assertTrue(Host85Monitor.alreadyHosting());
		assertEquals(2, controller.getSharingType());

		// The final assertion allows exactly two notifications, so pausing and resuming must post
		// neither a start nor a stop.
		controller.pauseHosting(true);
		controller.resumeHosting(1, 42);
		assertEquals(42, controller.getSharingHandle());
		assertTrue(controller.isHosting());

		controller.doStopSharingCommand(true);
		assertFalse(Host85Monitor.alreadyHosting());
		assertEquals(List.of("hostingStarted", "hostingStopped"), heard);
	}

	@Test
	public void updateAfterTheSessionEndedIsLeftAlone() {
		// No assertion: the test passes as long as processUpdate does not throw.
		new AppshareController().processUpdate(new Update("space", false,
				List.of(new OperationMemento("appshare", "remove", "sharingStarted.k", "10.0.0.1,5000,k", 1))));
	}

	@Test
	public void classicWindowSharesThroughTheHost() {
		final List<String> calls = new ArrayList<String>();
		// The proxy returns null for every call, so a Host85 method with an int return, such as
		// getCapabilities, would throw on unboxing; these paths must not call it.
		Host85 host = (Host85) java.lang.reflect.Proxy.newProxyInstance(Host85.class.getClassLoader(),
				new Class<?>[] { Host85.class }, (p, m, a) -> {
					calls.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
					return null;
				});
		HostAdapter adapter = new HostAdapter(host);
		// The calls expected below show the host is reached at startSharing and not at creation:
		// the desktop window reaches it with handle 1, and the frame window, stopped unstarted,
		// makes only stopSharing.
		adapter.createSharedDesktopWindow().startSharing(false, 1);
		adapter.createSharedApplicationWindow(7).startSharing(true);
		adapter.createSharedFrameWindow("frame", null).stopSharing();
		// The addListener argument prints differently on each run, so it is cut down to its bare
		// name.
		assertEquals(List.of("addListener", "createSharedDesktopWindow[1]", "createSharedApplicationWindow[7]", "stopSharing"),
				calls.stream().map(c -> c.startsWith("addListener") ? "addListener" : c).toList());
	}

	private static class RecordingListener implements Host85Listener {
		private final List<String> heard;

		RecordingListener(List<String> heard) {
			this.heard = heard;
		}

		public void hostingStarted() {
			heard.add("hostingStarted");
		}

		public void hostingStopped() {
			heard.add("hostingStopped");
		}

		public void appshareAvailable() {
		}

		public void appshareNotAvailable(int reason) {
		}

		public void left(int reason) {
		}

		public void progressUpdate(int current, int max) {
		}

		public void remoteControlKeyEvent(int type, char character, int keyCode) {
		}

		public void remoteViewerDriving(boolean isDriving) {
		}

		public void windowRemoved() {
		}
	}
}
