/*
 * Feeds two policy-change events for one connection into the shared MeetingMessageEventMgr. It
 * checks that each value comes back under its connection and key, and that another connection or
 * an unknown key gives null.
 */
package com.ibm.collaboration.realtime.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import org.junit.jupiter.api.Test;

/** Meeting policies arrive on the bus and are kept per community connection. */
public class MeetingMessageEventMgrTest {

	/**
	 * Builds a PolicyChanged event carrying the three properties the manager reads: the connection
	 * id, the policy key and the value.
	 */
	private static MessageEvent policy(String connection, String key, Object value) {
		MessageEvent event = new MessageEvent(MessageEventConstants.PolicyChanged);
		event.setProperty("connectionUID", connection);
		event.setProperty("policyKey", key);
		event.setProperty("policyValue", value);
		return event;
	}

	@Test
	public void policyValuesAreKeptPerConnection() {
		// The manager is a singleton, so the values stored here remain for any later test in the
		// same run.
		MeetingMessageEventMgr mgr = MeetingMessageEventMgr.getInstance();
		mgr.handleMessageEvent(policy("comm1", "AllowAttendMeeting", "http://127.0.0.1/stmeetings/attend?x=1"));
		mgr.handleMessageEvent(policy("comm1", "MeetingVideoEnabled", Boolean.TRUE));

		assertEquals("http://127.0.0.1/stmeetings/attend?x=1", mgr.getPolicyValue("comm1", "AllowAttendMeeting"));
		assertEquals(Boolean.TRUE, mgr.getPolicyValue("comm1", "MeetingVideoEnabled"));
		assertNull(mgr.getPolicyValue("comm2", "AllowAttendMeeting"));
		assertNull(mgr.getPolicyValue("comm1", "NoSuchPolicy"));
	}
}
