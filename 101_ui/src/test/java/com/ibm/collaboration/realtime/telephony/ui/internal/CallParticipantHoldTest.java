package com.ibm.collaboration.realtime.telephony.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** A party of the call put on hold, then resumed: the call window hears both and draws the status anew. */
class CallParticipantHoldTest {

	@Test
	void resumedPartyIsDrawnConnectedAgain() {
		List<String> heard = new ArrayList<String>();
		CallParticipantImpl alice;
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			alice = new CallParticipantImpl("alice", "c1", false, false);
		}
		alice.setConnected(true);
		alice.addPropertyChangeListener(e -> heard.add(e.getPropertyName() + "=" + e.getNewValue()));

		alice.setOnHold(true);
		assertEquals(Messages.on_hold, alice.getStatus());
		alice.setOnHold(false);
		assertEquals(Messages.connected, alice.getStatus());
		assertEquals(List.of("PARTICIPANT_ON_HOLD=true", "PARTICIPANT_ON_HOLD=false"), heard);
	}
}
