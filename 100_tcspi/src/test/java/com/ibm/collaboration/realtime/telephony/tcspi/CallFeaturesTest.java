package com.ibm.collaboration.realtime.telephony.tcspi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import com.ibm.collaboration.realtime.internal.telephony.exported.AddressImpl;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.lotus.sametime.places.Activity;

/** The call window's hold, transfer and merge, offered by the conference's document. */
class CallFeaturesTest {

	/** A conference whose activity records the data the call sends it (its members known by name). */
	static class Conference extends PlacesConferenceController {
		final Activity activity = mock(Activity.class);

		Conference() {
			super(null);
		}

		protected Activity getActivity() {
			return activity;
		}

		protected String getMemberIdForUserName(String userName) {
			return userName;
		}

		public void leaveConference() {
		}
	}

	private final TCSPICallServiceProvider provider = new TCSPICallServiceProvider();

	/** Alice's ready call in a place, whose conference document offers the feature. */
	private Call call(String place, Conference conference, String feature) throws Exception {
		Properties properties = new Properties();
		properties.setProperty("placeId", place);
		properties.setProperty("moderatorId", "alice");
		Call call = new Call(null, "alice", "c1", new ArrayList<Object>(), properties, provider);
		Field field = Call.class.getDeclaredField("conferenceController");
		field.setAccessible(true);
		field.set(call, conference);
		field = Call.class.getDeclaredField("ready");
		field.setAccessible(true);
		field.set(call, true);
		call.processConferenceDocument("<conference><title>t</title><feature supported=\"true\">" + feature
				+ "</feature></conference>");
		return call;
	}

	private static DataInputStream sent(Conference conference, int type) {
		ArgumentCaptor<byte[]> data = ArgumentCaptor.forClass(byte[].class);
		verify(conference.activity).sendData(eq(type), data.capture());
		return new DataInputStream(new ByteArrayInputStream(data.getValue()));
	}

	/** Hold offered: pausing the call sets my Pause property on the conference. */
	@Test
	void holdPausesMe() throws Exception {
		Conference conference = new Conference();
		Call call = call("place1", conference, ConferenceFeature.HOLD_FEATURE);
		assertTrue(call.isCapabilitySupported("pauseCall"));

		provider.pauseCall(new CallId("place1", call));
		DataInputStream in = sent(conference, 514);
		assertEquals(1, in.readInt());
		assertEquals(Call.PARTICIPANT_PAUSE_PROPERTY, in.readUTF());
		assertEquals(Call.PARTICIPANT_PAUSED, in.readUTF());
	}

	/**
	 * Transfer offered: the conference is asked to transfer to carol (a person, no number), and the
	 * call ends for me alone: nobody is hung up from here.
	 */
	@Test
	void transferAsksTheConferenceAndEndsTheCallForMe() throws Exception {
		Conference conference = new Conference();
		Call call = call("place1", conference, ConferenceFeature.TRANSFER_FEATURE);
		assertTrue(call.isCapabilitySupported("transferCall"));
		List<String> heard = new ArrayList<String>();
		provider.addListener((CallListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { CallListener.class }, (p, m, a) -> heard.add(((CallEvent) a[0]).getEventType())));
		AddressImpl carol = new AddressImpl();
		carol.setParticipantId("carol");
		carol.setParticipantName("Carol Cole");

		provider.transferCall(new CallId("place1", call), carol);
		DataInputStream in = sent(conference, 518);
		assertEquals("carol", in.readUTF());
		assertEquals("Carol Cole", in.readUTF());
		assertEquals("", in.readUTF());
		verify(conference.activity, never()).sendData(eq(504), any());
		assertEquals(List.of("callTerminated"), heard);
	}

	/** Leaving hangs up my user of the call's community, though my last call was in another. */
	@Test
	void leaveHangsUpMyUserOfTheCallsCommunity() throws Exception {
		Conference conference = new Conference();
		Call call = call("place1", conference, ConferenceFeature.HOLD_FEATURE);
		provider.setLocalUserId("alice2");

		provider.leaveCall(new CallId("place1", call));
		DataInputStream in = sent(conference, 504);
		assertEquals(1, in.readInt());
		assertEquals("alice", in.readUTF());
	}

	/** Merge offered: the call I merge into takes in the other call's parties, and I hang up from the other. */
	@Test
	void mergeTakesTheOtherCallsPartiesIn() throws Exception {
		Conference here = new Conference();
		Conference there = new Conference();
		Call held = call("place1", here, ConferenceFeature.MERGE_FEATURE);
		Call active = call("place2", there, ConferenceFeature.MERGE_FEATURE);
		assertTrue(held.isCapabilitySupported("mergeCalls"));
		provider.setLocalUserId("alice");

		provider.mergeCalls(new CallId("place2", active), new CallId("place1", held));
		assertEquals("place2", sent(here, 517).readUTF());
		DataInputStream in = sent(there, 504);
		assertEquals(1, in.readInt());
		assertEquals("alice", in.readUTF());
	}
}
