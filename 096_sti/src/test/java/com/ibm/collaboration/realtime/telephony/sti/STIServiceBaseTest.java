/*
 * Tests that a service holds events until it becomes available, reads a service event back from
 * its own bytes, and maps the lock and unlock names to their own command types.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.telephony.sti.command.LockConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.command.UnlockConferenceCommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ConnectedEventStub;
import com.ibm.collaboration.realtime.telephony.sti.event.stub.ServiceEventStub;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.TestChannels;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class STIServiceBaseTest {

	/**
	 * Built with a null argument and an empty configuration, so it runs with no server behind it.
	 */
	private final STIServiceBase service = new STIServiceBase(null) {
		protected Properties getConfig() {
			return new Properties();
		}
	};

	@Test
	void eventsWaitForServiceAndArriveFromTheWire() throws Exception {
		final List<STIEvent> heard = new ArrayList<STIEvent>();
		service.addServiceListener(new STIServiceListener() {
			public void onEvent(STIEvent event) {
				heard.add(event);
			}
		});
		STIEvent connected = new ConnectedEventStub();
		service.processEvent(connected);
		// Before any available service event has arrived, the connected event is not delivered to
		// listeners.
		assertTrue(heard.isEmpty());

		ServiceEventStub up = new ServiceEventStub();
		up.setIsAvailable(true);
		up.setReasonCode(7);
		up.setReason("up");
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		up.writeTo(wire);
		// The bytes from writeTo start with the type string, which tells the factory which stub to
		// build before its readFrom takes the remaining fields; reason code 7 coming back proves
		// the round trip.
		ServiceEvent read = (ServiceEvent) service.getEventFactory().createEvent(
				new ChannelEvent(TestChannels.unlinked(), ChannelEvent.CHANNEL_MSG_RECEIVED, 0, (short) 200, wire.toByteArray()));
		assertEquals(7, read.getReasonCode());

		service.processEvent(read);
		assertTrue(service.isServiceAvailable());
		// Two events are heard, with connected second: the service event is delivered first, then
		// the connected one that was held.
		assertEquals(2, heard.size());
		assertEquals(connected, heard.get(1));
	}

	@Test
	void lockAndUnlockMakeTheirOwnCommands() {
		assertTrue(service.getCommandFactory().createCommand("lockConference") instanceof LockConferenceCommandInternal);
		assertTrue(service.getCommandFactory().createCommand("unlockConference") instanceof UnlockConferenceCommandInternal);
	}
}
