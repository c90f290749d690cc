/*
 * Loads the core and stmeeting plugin.xml files into a private registry once for the class. It
 * then checks two things: that tools built by media name through ToolFactory are recognised as
 * meeting-room tools, and that the status handler hands a new session a MeetingTool carrying the
 * room's permanent name. The second test captures what the handler passes to a proxied Meeting.
 */
package com.ibm.rtc.meetings.integration.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MyMeetingStatusEvent;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.meeting.sametime.STConstants;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An instant meeting's room reaches the invitees in the tool the meeting is given once its session
 * is made: the tool this part registers for the community's meetings. A community instant meeting
 * (the web API's startmeeting) opens its room only when its meeting-room tools are made.
 */
class InstantMeetingToolTest {

	@BeforeAll
	static void registry() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The path is relative to the module directory and reaches the sibling realtime module's
		// descriptor; running from anywhere else fails with FileNotFoundException.
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.sametime.stmeeting"), false, "stmeeting", null, token);
		// Set in @BeforeAll, so it is in place before either test builds a tool or a handler.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	@Test
	void aCommunityInstantMeetingGetsItsRoomTools() {
		Vector<Tool> tools = new Vector<Tool>();
		for (String name : new String[] { "Sametime MRC Screen Share Tool", "Sametime MRC Whiteboard Tool" })
			tools.add(ToolFactory.createTool(new MediaInfo(name), null, "Sametime"));
		// Confirms the factory keeps the given media name, so the containsMRCTool check sees the
		// whiteboard tool under that name.
		assertEquals("Sametime MRC Whiteboard Tool", tools.get(1).getMediaInfo().getMediaName());
		assertTrue(STConstants.containsMRCTool(tools));
	}

	@Test
	void theSessionGetsTheToolThatCarriesTheRoom() throws Exception {
		// A one-element array lets the proxy lambda record the argument, since a plain local could
		// not be reassigned inside it.
		Tool[][] added = new Tool[1][];
		// Every Meeting method on this stub returns null; only the first argument of addTools is
		// captured.
		Meeting meeting = (Meeting) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Meeting.class },
				(p, m, a) -> {
					if (m.getName().equals("addTools"))
						added[0] = (Tool[]) a[0];
					return null;
				});
		// The session-created event wraps the stub meeting with code 0; the handler's reaction to
		// it is what fills added[0].
		new MeetingStatusHandler("alice@localhost", "alice-room", "Alice's room", "http://localhost:8081",
				"localhost", "8081", "http://localhost:8081/stmeetings/room/alice-room", null)
				.sessionCreated(new MyMeetingStatusEvent(meeting, 0));

		// If addTools was never called, this fails with NullPointerException instead of an
		// assertion failure.
		assertTrue(added[0][0] instanceof MeetingTool);
		// The room id alice-room is expected back under MEETING_PERMANAME in exactly the form
		// shown, not as given.
		assertEquals("alice<stdash>room", added[0][0].getMediaInfo().get(MeetingTool.MEETING_PERMANAME));
	}
}
