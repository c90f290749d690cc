package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventMFWStatistics;
import com.ibm.collaboration.realtime.telephony.internal.media.MediaEventManagerImpl;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.media.MediaEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The performance status dialog's statistics arrive as media events of type 116 through the
 * manager CallFactory hands out; the dialog adds and removes its listener in separate calls and
 * sorts the remote entries into columns. (The dialog itself loads its images from its bundle at
 * class load, so it is not created outside OSGi.)
 */
public class PerformanceStatisticsEventsTest {

	private static MediaEventMFWStatistics stats(String name, String channel) {
		MediaEventMFWStatistics s = new MediaEventMFWStatistics();
		s.strParticipantName = name;
		s.channelName = channel;
		return s;
	}

	@Test
	void statisticsReachTheListenerUntilItIsRemoved() {
		final List<Object> received = new ArrayList<Object>();
		MediaEventListener listener = new MediaEventListener() {
			public void mediaEventReceived(MediaEvent mediaEvent) {
				if (mediaEvent.getType() == 116) {
					received.add(mediaEvent.getData());
				}
			}
		};
		CallFactory.getInstance().createMediaEventManager().addListener(listener);
		List<MediaEventMFWStatistics> data = new ArrayList<MediaEventMFWStatistics>(Arrays.asList(
				stats("Bob", "Video"), stats("Al", "Audio"), stats("Al", "Video"), stats(null, "Audio")));
		MediaEventManagerImpl.getInstance().mediaEventReceived(new MediaEvent(116, "call-1", data));
		CallFactory.getInstance().createMediaEventManager().removeListener(listener);
		MediaEventManagerImpl.getInstance().mediaEventReceived(new MediaEvent(116, "call-1", data));
		assertEquals(1, received.size());

		Collections.sort(data);
		assertNull(data.get(0).getStrParticipantName());
		assertEquals("Al/Audio", data.get(1).getStrParticipantName() + "/" + data.get(1).getChannelName());
		assertEquals("Al/Video", data.get(2).getStrParticipantName() + "/" + data.get(2).getChannelName());
		assertEquals("Bob", data.get(3).getStrParticipantName());
	}
}
