/*
 * Exercises the phone grid through small scenarios: an AES media cipher round trip, request and
 * response over an in-process message session, ICE offer and answer joining two media sessions,
 * bandwidth formatting, NAT detection with silent or dead reflectors, restarting a packet reader,
 * invite bookkeeping, and reporting a failed video channel. Each test builds its own fixtures on
 * loopback sockets or an in-memory extension registry. Waits use latches, queues or timeouts, so a
 * hang shows up as a failed test rather than a stuck run.
 */
package com.ibm.collaboration.realtime.multimedia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketReader;
import com.ibm.collaboration.realtime.multimedia.ice.util.MediaSessionAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.LocalSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSessionListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CallInviteImpl;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.STCipher;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.reflector.ReflectorServices;
import com.ibm.collaboration.realtime.multimedia.phonegrid.telephony.TelephonyInvite;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral;
import com.ibm.collaboration.realtime.multimedia.video.gips.StartRemoteVideo;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.lotus.sametime.reflector.ReflectorEvent;
import com.lotus.sametime.reflector.ReflectorInfo;

class PhoneGridTest {

	/** Media encryption: the FIPS (AES) cipher of one side decrypts what the other encrypts. */
	@Test
	void fipsCipherRoundTrip() {
		// Sixteen ASCII bytes, the length of an AES-128 key.
		byte[] key = "0123456789abcdef".getBytes();
		STCipher enc = STCipher.getInstance(true);
		STCipher dec = STCipher.getInstance(true);
		enc.init(STCipher.ENCRYPT_MODE, key);
		dec.init(STCipher.DECRYPT_MODE, key);
		// The decrypting side must start from the encrypter's IV. Without copying it, the two ends
		// would begin from different IVs and the round trip would not match.
		dec.setIV(enc.getIV());
		byte[] voice = "twenty bytes of voice".getBytes();
		byte[] sealed = enc.doFinal(voice);
		// "twenty bytes of voice" is 21 bytes, which pads up to the next 16-byte block boundary,
		// 32. The output therefore holds only padded ciphertext, with no IV in front.
		assertEquals(32, sealed.length);
		assertArrayEquals(voice, dec.doFinal(sealed));
	}

	/** Call signalling: a request on the local session is answered by the listener's response. */
	@Test
	void localSessionRequestResponse() throws Exception {
		final LocalSession session = new LocalSession();
		// This listener plays the far end. For each request it sends back a RESPONSE carrying the
		// request's number, which ties the reply to the request that is waiting on sendData.
		session.addMsgListener(new MsgSessionListener() {
			public void msgReceived(Msg msg) {
				Msg resp = new Msg();
				resp.setType(Msg.RESPONSE);
				resp.setNum(msg.getNum());
				resp.setOutgoing(("OK " + new String(msg.getIncoming())).getBytes());
				// msgReceived cannot throw the checked PhoneGridException, so the exception is
				// wrapped in an unchecked one.
				try {
					session.sendData(resp);
				} catch (PhoneGridException e) {
					throw new IllegalStateException(e);
				}
			}
			public void sessionOpened() {
			}
			public void sessionClosed(int reason) {
			}
			public void openFailed() {
			}
		});
		Msg req = new Msg();
		req.setType(Msg.REQUEST);
		req.setOutgoing("RING".getBytes());
		// The response's outgoing bytes come back as the incoming bytes of the Msg that sendData
		// returns.
		assertEquals("OK RING", new String(session.sendData(req).getIncoming()));

		// This session has no listener, so no response ever comes, and sendData must fail with
		// PhoneGridException.
		LocalSession silent = new LocalSession();
		Msg unanswered = new Msg();
		unanswered.setType(Msg.REQUEST);
		unanswered.setOutgoing("RING".getBytes());
		assertThrows(PhoneGridException.class, () -> silent.sendData(unanswered));
	}

	/** Media path (ICE): offer and answer connect the RTP sockets, and a packet reader gets the media. */
	@Test
	void iceSessionsConnectMedia() throws Exception {
		// Counts down once for each side whose ICE session becomes ready.
		final CountDownLatch ready = new CountDownLatch(2);
		final MediaSessionAdapter[] sides = new MediaSessionAdapter[2];
		// The answering side. Once it is created from the offer, it hands its SDP back to the
		// offerer to start that side, then starts itself.
		sides[1] = new MediaSessionAdapter(null) {
			public void sessionCreated() {
				sides[0].startSession(getSDP());
				startSession();
			}
			public void sessionReady() {
				ready.countDown();
			}
		};
		// The offering side. Once it is created, its SDP creates the answering session.
		sides[0] = new MediaSessionAdapter(null) {
			public void sessionCreated() {
				sides[1].createSession(getSDP());
			}
			public void sessionReady() {
				ready.countDown();
			}
		};
		// A null SDP starts side 0 as the offerer, and the callbacks above carry the exchange on
		// from there.
		sides[0].createSession(null);
		assertTrue(ready.await(10, TimeUnit.SECONDS));

		DatagramSocket a = sides[0].getSession().getDatagramSocket(1);
		DatagramSocket b = sides[1].getSession().getDatagramSocket(1);
		assertNotNull(a);
		// Side 0's socket is connected to side 1's local port, which shows ICE settled on the
		// peer's address.
		assertEquals(b.getLocalPort(), a.getPort());
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		// Each packet received on b is offered to the queue as text.
		DatagramPacketReader reader = new DatagramPacketReader("rtp", b,
				p -> got.offer(new String(p.getData(), 0, p.getLength())));
		reader.start();
		byte[] rtp = "rtp".getBytes();
		// the channel's packet names its own send address; the session's socket sends it to the peer
		a.send(new DatagramPacket(rtp, rtp.length, new InetSocketAddress("127.0.0.1", 9)));
		// Polls with a timeout, so a lost packet fails the test instead of hanging it.
		assertEquals("rtp", got.poll(5, TimeUnit.SECONDS));
		reader.stop();
		sides[0].closeSession();
		sides[1].closeSession();
		// Closing a session also closes the sockets it handed out.
		assertTrue(a.isClosed());
	}

	/** Call statistics: a rate with fewer than 100 Kbps over whole Mbps keeps its leading zero. */
	@Test
	void bandwidthFractionIsZeroPadded() {
		// 1,050,000 bit/s is 1 whole Mbps plus 50,000 bit/s. The fraction must print as 050, in
		// thousandths, not as 50.
		assertEquals("1.050 Mbps", Tools.formatBandwidthBitPerSecond("1050000"));
	}

	/** NAT detection: a reflector that accepts but never answers does not hold the caller. */
	@Test
	void natDetectionGivesUpOnSilentReflector() throws Exception {
		// A loopback server on a free port that accepts connections but never reads or writes.
		try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// Each NAT test asks for an instance under its own name and gives it its own reflector
			// list.
			final ReflectorServices rs = ReflectorServices.getInstance("silentReflector");
			rs.ReflectorListChanged(new ReflectorEvent(new ReflectorInfo[] {
					new ReflectorInfo("127.0.0.1", silent.getLocalPort()) }, null));
			// getNATType must give up and report UNKNOWN_NAT. If it instead waits on the silent
			// socket, the 20-second preemptive timeout fails the test.
			assertEquals(ReflectorServices.UNKNOWN_NAT,
					assertTimeoutPreemptively(Duration.ofSeconds(20), () -> rs.getNATType()));
		}
	}

	/** NAT detection: with the first reflector down, the next reflector's answer is used. */
	@Test
	void natDetectionUsesLaterReflector() throws Exception {
		// Binds a free port and closes it again, so nothing listens on downPort.
		ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		int downPort = down.getLocalPort();
		down.close();
		try (final ServerSocket up = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true) {
						try (Socket s = up.accept()) {
							new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
							s.getOutputStream().write("192.0.2.1:40000\r\n".getBytes());
						}
					}
				} catch (IOException e) {
					// the test closed the server
				}
			}).start();
			ReflectorServices rs = ReflectorServices.getInstance("laterReflector");
			// The dead reflector is listed first, so detection has to move past its failed
			// connection to reach the second one.
			rs.ReflectorListChanged(new ReflectorEvent(new ReflectorInfo[] {
					new ReflectorInfo("127.0.0.1", downPort),
					new ReflectorInfo("127.0.0.1", up.getLocalPort()) }, null));
			// The NAT type is not checked; the call runs detection, whose found address
			// getIPAddress then returns.
			rs.getNATType();
			assertEquals("192.0.2.1", rs.getIPAddress());
		}
	}

	/** Media path: a packet reader stopped and started again at once reads on one thread only. */
	@Test
	void restartedReaderReadsOnOneThread() throws Exception {
		// Nothing is ever sent to this socket, so the reader only ever sees receive timeouts.
		try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			DatagramPacketReader reader = new DatagramPacketReader("restarted reader", socket, p -> { });
			reader.start();
			// The first thread may still be blocked in receive when start runs again. It has to
			// exit at its next timeout rather than keep reading alongside the new thread.
			reader.stop();
			reader.start();
			Thread.sleep(1000); // past the 500 ms receive timeout of the first thread
			// Counts live threads that carry the reader's name; a thread still running the old
			// loop would make the count 2.
			long readers = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getName().equals("restarted reader")).count();
			// Stopped before the assertion, so the reader thread ends even when the check fails.
			reader.stop();
			assertEquals(1, readers);
		}
	}

	/** Incoming calls: a newer invite for the same conference stays findable when the older one is cancelled. */
	@Test
	void cancelledInviteKeepsNewerOne() {
		// Both invites share one conference ID. Cancelling the older one must not remove the entry
		// that getInvite now resolves to the newer one.
		CallInviteImpl older = new CallInviteImpl("conference-1");
		CallInviteImpl newer = new CallInviteImpl("conference-1");
		older.cancel();
		assertSame(newer, CallInviteImpl.getInvite("conference-1"));
		// Cancels the newer invite too, so no invite for this ID is left behind for other tests.
		newer.cancel();
	}

	/** Video: a channel the engine can't create is reported, and the remote video job then does nothing. */
	@Test
	void failedVideoChannelIsReportedAndNotStarted() throws Exception {
		// The same token creates the registry and authorises the contributions added to it.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Contributes only the serviceListeners extension point, under the core plug-in's ID, with
		// no extensions on it.
		registry.addContribution(new ByteArrayInputStream("<plugin><extension-point id=\"serviceListeners\" name=\"l\"/></plugin>".getBytes()),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, null, null, token);
		// Makes the in-memory registry the one RegistryFactory returns by default, before
		// ServiceHub.init runs.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		ServiceHub.init();
		// the engine offers no codecs and refuses every channel
		ServiceHub.registerService(GIPSVideoGeneral.VIDEO_GENERAL_SERVICE_TYPE, new GIPSVideoGeneral() {
			public void initialize() {
			}
			public int getNumberOfCodecs() {
				return 0;
			}
			public void addLocalRenderer(Canvas canvas, int zOrder, float left, float top, float right, float bottom) {
			}
			public void getSnapShot(int videoChannelId) {
			}
		});
		// The video channel service is a proxy whose every method throws GIPSVideoException, so
		// any call on a channel fails.
		ServiceHub.registerService("com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl",
				Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { GIPSVideoChannel.class }, (p, m, a) -> {
					throw new GIPSVideoException(12010);
				}));
		// Capacity one: only the first reported error is needed.
		final BlockingQueue<String> errors = new ArrayBlockingQueue<String>(1);
		Client.getInstance().addCallObserver(new PhoneGridListener() {
			public void conferenceCallIncoming(CallInvite inv) {
			}
			public void error(int level, String message, int code) {
				errors.offer(message);
			}
			public TelephonyInvite telephonyInviteIncoming(String callerId, String callerUNID, String destination,
					String title, int mode, String message) {
				return null;
			}
			public void telephonyInviteCancelled(String placeId) {
			}
		});
		// The (int, boolean) constructor is opened with setAccessible before it is invoked.
		Constructor<GIPSChannel> channel = GIPSChannel.class.getDeclaredConstructor(int.class, boolean.class);
		channel.setAccessible(true);
		// The Display lets the Shell and Canvas be created and runInUIThread be called on this
		// thread.
		Display display = new Display();
		try {
			Canvas remote = new Canvas(new Shell(display), 0);
			StartRemoteVideo job = new StartRemoteVideo(null, null, channel.newInstance(1, false), "127.0.0.1", remote,
					new GIPSVideoCodec(), 20832, "H264", 20832, 352, 288, null, 0, 0, 0, 0, new ArrayList(), false, 0, null);
			// The job still returns OK; the failure goes to the call observers, not into the job's
			// status.
			assertSame(Status.OK_STATUS, job.runInUIThread(null));
			assertNotNull(errors.poll(5, TimeUnit.SECONDS));
		} finally {
			// Disposed in finally, so a failed assertion does not leave the Display open.
			display.dispose();
		}
	}
}
