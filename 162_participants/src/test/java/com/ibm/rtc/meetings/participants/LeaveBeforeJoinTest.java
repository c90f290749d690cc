package com.ibm.rtc.meetings.participants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

/** Job: leave a room - a room left before it was joined stops its participant list cleanly. */
class LeaveBeforeJoinTest {

	@Test
	void aControllerNeverInitialisedStops() {
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		};
		ParticipantListController controller = new ParticipantListController();
		controller.stop();
		assertEquals(0, controller.getParticipants().length);
	}
}
