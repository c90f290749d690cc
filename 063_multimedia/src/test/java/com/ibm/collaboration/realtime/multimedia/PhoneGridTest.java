package com.ibm.collaboration.realtime.multimedia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.multimedia.ice.util.DatagramPacketReader;
import com.ibm.collaboration.realtime.multimedia.ice.util.MediaSessionAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.LocalSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.Msg;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.MsgSessionListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.security.STCipher;

class PhoneGridTest {

	/** Media encryption: the FIPS (AES) cipher of one side decrypts what the other encrypts. */
	@Test
	void fipsCipherRoundTrip() {
		byte[] key = "0123456789abcdef".getBytes();
		STCipher enc = STCipher.getInstance(true);
		STCipher dec = STCipher.getInstance(true);
		enc.init(STCipher.ENCRYPT_MODE, key);
		dec.init(STCipher.DECRYPT_MODE, key);
		dec.setIV(enc.getIV());
		byte[] voice = "twenty bytes of voice".getBytes();
		byte[] sealed = enc.doFinal(voice);
		assertEquals(32, sealed.length);
		assertArrayEquals(voice, dec.doFinal(sealed));
	}

	/** Call signalling: a request on the local session is answered by the listener's response. */
	@Test
	void localSessionRequestResponse() throws Exception {
		final LocalSession session = new LocalSession();
		session.addMsgListener(new MsgSessionListener() {
			public void msgReceived(Msg msg) {
				Msg resp = new Msg();
				resp.setType(Msg.RESPONSE);
				resp.setNum(msg.getNum());
				resp.setOutgoing(("OK " + new String(msg.getIncoming())).getBytes());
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
		assertEquals("OK RING", new String(session.sendData(req).getIncoming()));

		LocalSession silent = new LocalSession();
		Msg unanswered = new Msg();
		unanswered.setType(Msg.REQUEST);
		unanswered.setOutgoing("RING".getBytes());
		assertThrows(PhoneGridException.class, () -> silent.sendData(unanswered));
	}

	/** Media path (ICE): offer and answer connect the RTP sockets, and a packet reader gets the media. */
	@Test
	void iceSessionsConnectMedia() throws Exception {
		final CountDownLatch ready = new CountDownLatch(2);
		final MediaSessionAdapter[] sides = new MediaSessionAdapter[2];
		sides[1] = new MediaSessionAdapter(null) {
			public void sessionCreated() {
				sides[0].startSession(getSDP());
				startSession();
			}
			public void sessionReady() {
				ready.countDown();
			}
		};
		sides[0] = new MediaSessionAdapter(null) {
			public void sessionCreated() {
				sides[1].createSession(getSDP());
			}
			public void sessionReady() {
				ready.countDown();
			}
		};
		sides[0].createSession(null);
		assertTrue(ready.await(10, TimeUnit.SECONDS));

		DatagramSocket a = sides[0].getSession().getDatagramSocket(1);
		DatagramSocket b = sides[1].getSession().getDatagramSocket(1);
		assertNotNull(a);
		assertEquals(b.getLocalPort(), a.getPort());
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		DatagramPacketReader reader = new DatagramPacketReader("rtp", b,
				p -> got.offer(new String(p.getData(), 0, p.getLength())));
		reader.start();
		byte[] rtp = "rtp".getBytes();
		// the channel's packet names its own send address; the session's socket sends it to the peer
		a.send(new DatagramPacket(rtp, rtp.length, new InetSocketAddress("127.0.0.1", 9)));
		assertEquals("rtp", got.poll(5, TimeUnit.SECONDS));
		reader.stop();
		sides[0].closeSession();
		sides[1].closeSession();
		assertTrue(a.isClosed());
	}
}
