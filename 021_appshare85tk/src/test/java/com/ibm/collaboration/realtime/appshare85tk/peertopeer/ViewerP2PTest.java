package com.ibm.collaboration.realtime.appshare85tk.peertopeer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.ibm.sametime.appshare.host.ScreenHost;
import com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent;

/**
 * Viewing a share peer to peer: the viewer gets the shared screen's size and then its picture from
 * the host, at the address the host hands out, which viewers on other machines reach too; with no
 * host to connect to, the viewer is told to pull the share instead.
 */
public class ViewerP2PTest {

	private final List<Object> heard = new CopyOnWriteArrayList<Object>();

	private ViewerP2P viewer() {
		ViewerP2P viewer = new ViewerP2P(null);
		viewer.addViewerListener(new ViewerConnectionListener() {
			public void connectionFailed() {
				heard.add("connectionFailed");
			}

			public void deliver(STAppShareViewerEvent event) {
				heard.add(event);
			}
		});
		return viewer;
	}

	@Test
	public void viewerGetsTheSharedScreen() throws Exception {
		Display display = Display.getDefault(); // the client's display, running as in the client
		ScreenHost host = new ScreenHost("key", 0, 0, 64, 48);
		assertEquals(onlyLoopback(), InetAddress.getByName(host.getAddress()).isLoopbackAddress());
		ViewerP2P viewer = viewer();
		viewer.startViewing(host.getAddress(), null, host.getPort(), "key");
		for (long end = System.currentTimeMillis() + 10000; heard.size() < 2 && System.currentTimeMillis() < end;) {
			if (!display.readAndDispatch()) {
				Thread.sleep(20);
			}
		}
		viewer.stopViewing();
		host.stop();

		STAppShareViewerEvent size = (STAppShareViewerEvent) heard.get(0);
		assertEquals(5, size.getType());
		assertEquals(64, size.getImageWidth());
		assertEquals(48, size.getImageHeight());
		STAppShareViewerEvent repaint = (STAppShareViewerEvent) heard.get(1);
		assertEquals(7, repaint.getType());
		assertEquals(64, ((ImageData) repaint.getRepaintImage()).width);
		assertEquals(48, repaint.getRepaintHeight());
	}

	/** Whether this machine has no address but loopback (and link-local ones) that others reach. */
	private static boolean onlyLoopback() throws Exception {
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (nic.isUp() && !nic.isLoopback() && Collections.list(nic.getInetAddresses()).stream().anyMatch(a -> !a.isLinkLocalAddress())) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void hostEndingTheShareEndsTheViewing() throws Exception {
		ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ViewerP2P viewer = viewer();
		viewer.startViewing(InetAddress.getLoopbackAddress().getHostAddress(), null, host.getLocalPort(), "key");
		host.accept().close(); // the host stops sharing
		host.close();
		for (long end = System.currentTimeMillis() + 5000; viewer.isViewing() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertFalse(viewer.isViewing());
		for (long end = System.currentTimeMillis() + 5000; heard.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		STAppShareViewerEvent gone = (STAppShareViewerEvent) heard.get(0);
		assertEquals(3, gone.getType());
		assertFalse(gone.getHostPresent());
	}

	@Test
	public void noHostMeansTheViewerPullsInstead() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ViewerP2P viewer = viewer();
		viewer.startViewing(InetAddress.getLoopbackAddress().getHostAddress(), null, closed.getLocalPort(), "key");
		assertEquals(List.of("connectionFailed"), heard);
		assertTrue(!viewer.isViewing());
	}
}
