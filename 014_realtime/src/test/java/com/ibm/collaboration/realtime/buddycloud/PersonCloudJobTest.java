package com.ibm.collaboration.realtime.buddycloud;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.people.PersonInternal;

import org.junit.jupiter.api.Test;

/** The contact cloud: the job that finds the people's sizes has the view redraw them. */
class PersonCloudJobTest {

	@Test
	void theCloudIsRedrawnOnceTheSizesAreFound() throws Exception {
		boolean[] refreshed = { false };
		// the view as getHtml hands itself on; its fonts and colours need the running client
		BuddyCloudView view = new BuddyCloudView(null) {
			protected void init() {
			}

			public void refresh() {
				refreshed[0] = true;
			}
		};
		PersonCloudJob job = new PersonCloudJob("Find New People Job");
		job.setData(view, new PersonInternal[0]);
		job.schedule();
		job.join();
		assertTrue(refreshed[0]);
	}
}
