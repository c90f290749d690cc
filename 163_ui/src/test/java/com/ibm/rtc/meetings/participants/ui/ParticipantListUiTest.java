/*
 * Checks two pieces of the participant UI on their own: locale-aware ordering by name, and the
 * tagging that lets the quick-find filter tell meeting-person results from others.
 */
package com.ibm.rtc.meetings.participants.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.quickfind.MeetingPersonQuickFindFilter;
import com.ibm.rtc.meetings.participants.ui.quickfind.MeetingPersonQuickFindResult;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ParticipantListUiTest {

	/** Job: participants view - people are listed in name order. */
	@Test
	void participantsAreSortedByDisplayName() {
		Participant[] ps = { new Participant("c", "Carol", null), new Participant("a", "alice", null),
				new Participant("b", "Bob", null) };
		// A plain String sort would put "Bob" and "Carol" before "alice", since 'B' (66) is below
		// 'a' (97); the collator compares letters first, so alice comes first.
		Arrays.sort(ps, new ParticipantCollator());
		assertArrayEquals(new String[] { "alice", "Bob", "Carol" },
				Arrays.stream(ps).map(Participant::getDisplayName).toArray());
	}

	/** Job: find room people from the quick-find box - only meeting-person results pass the filter. */
	@Test
	void meetingPersonResultsPassTheQuickFindFilter() {
		MeetingPersonQuickFindResult r = new MeetingPersonQuickFindResult("u1@host", "User One");
		// The display name is the text handed to the base result.
		assertEquals("User One", r.getResults()[0]);
		assertEquals("u1@host", r.getUserId());
		assertTrue(new MeetingPersonQuickFindFilter().isAllowable(r));
		// A result whose service name was never set is rejected.
		QuickFindResult other = new QuickFindResult("x");
		other.setSearchString("x");
		assertFalse(new MeetingPersonQuickFindFilter().isAllowable(other));
	}
}
