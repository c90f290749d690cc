package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Call events the telephony services hand the client's global call listener. */
class CListenerTest {

	/**
	 * The invitation to a meeting room's call goes to the listener the room registered for it (its
	 * Audio and Video panel offers Join Call from it), not to a call window of its own.
	 */
	@Test
	void aRoomsInvitationReachesTheRoomsListener() throws Exception {
		List<String> heard = new ArrayList<String>();
		CListener.addListener("alice-room", new CListener("alice-room") {
			public void processGlobalCallEvent(CallEvent event) {
				heard.add(event.getEventType());
			}
		});
		CallEvent invitation = CallEventFactory.getInstance().createIncomingCallEvent();
		invitation.setEventType("incomingCall");
		invitation.setCallId("alice-room");
		try {
			CListener.getInstance().processCallEvent(invitation);
		} finally {
			CListener.removeListener("alice-room");
		}

		assertEquals(List.of("incomingCall"), heard);
	}
}
