/*
 * Tests the shared calendar code: the dial-in parser and meeting room extractor run over one
 * meeting body, CalendarEntry ordering is checked with compareTo, and toXMLString output is
 * checked as text and as a parsed DOM.
 */
package com.ibm.collaboration.realtime.calendar.common;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.calendar.common.utils.MeetingRoomExtractor;
import com.ibm.collaboration.realtime.calendar.common.utils.PhoneNumberAndPasscodeParser;
import com.ibm.collaboration.realtime.calendar.common.utils.XmlCEGenerator;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class CalendarCommonTest
{
	@Test
	void meetingBodyGivesDialInNumberPasscodeAndRoom()
	{
		String body = "Weekly sync. Dial-in: 1-888-555-0123  passcode: 4417238 "
			+ "Room: https://meet.local/room/team42 see you";
		PhoneNumberAndPasscodeParser p = new PhoneNumberAndPasscodeParser();
		p.parse(body);
		assertEquals(PhoneNumberAndPasscodeParser.IS_KNOWN, p.isPasscodeKnown());
		assertEquals("4417238", p.getPasscode());
		assertTrue(p.getPhoneNumbers().length > 0);
		// Stripping every non-digit makes the check ignore how the found number is punctuated, and
		// endsWith lets it carry a leading country code.
		assertTrue(p.getPhoneNumbers()[0].replaceAll("\\D", "").endsWith("8885550123"), p.getPhoneNumbers()[0]);
		assertEquals("https://meet.local/room/team42",
			new MeetingRoomExtractor(CalendarEntry.MEETING_ROOM_EXPRESSION).findMeetingRoom(body));
	}

	@Test
	void entriesSortByStartThenSubjectAndWriteAsXml()
	{
		CalendarEntry a = entry("g1", 2000, "b");
		CalendarEntry b = entry("g2", 1000, "z");
		CalendarEntry c = entry("g3", 2000, "A");
		// Ordering is by start time first: b starts at 1000, before a at 2000, so it sorts lower.
		assertTrue(b.compareTo(a) < 0);
		// With equal starts of 2000, the order falls back to subject, where "A" sorts before "b".
		assertTrue(c.compareTo(a) < 0);
		// The same guid compares as 0 even with another start and subject.
		assertEquals(0, a.compareTo(entry("g1", 5, "other")));

		StringBuffer sb = new StringBuffer();
		// The generator and toXMLString are handed the same buffer.
		String xml = a.toXMLString(new XmlCEGenerator(sb, 0, false), sb);
		assertTrue(xml.startsWith("<calendarentry"), xml);
		assertTrue(xml.contains("guid=\"g1\"") && xml.contains("starttime=\"2000\""), xml);
	}

	@Test
	void fullInviteesAloneAreWrittenInsideOneInviteesElement() throws Exception
	{
		CalendarEntry a = entry("g4", 3000, "review");
		a.setFRequiredInvitees(new String[] { "Ann Lee/Acme" });
		a.setFOptionalInvitees(new String[] { "Bob Hu/Acme" });

		StringBuffer sb = new StringBuffer();
		String xml = a.toXMLString(new XmlCEGenerator(sb, 0, false), sb);
		// Parsing the output checks that it is well-formed XML and lets the nesting be read
		// through parent nodes.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// With both required and full optional invitees set, exactly one invitees element may
		// appear.
		assertEquals(1, doc.getElementsByTagName("invitees").getLength(), xml);
		assertEquals("invitees", doc.getElementsByTagName("fullRequiredInvitees").item(0).getParentNode().getNodeName());
		assertEquals("invitees", doc.getElementsByTagName("fullOptionalInvitees").item(0).getParentNode().getNodeName());
	}

	private static CalendarEntry entry(String guid, long start, String subject)
	{
		CalendarEntry e = new CalendarEntry();
		e.setGuid(guid);
		e.setStartTime(start);
		e.setSubject(subject);
		return e;
	}
}
