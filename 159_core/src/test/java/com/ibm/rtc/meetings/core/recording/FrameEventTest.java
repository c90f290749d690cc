package com.ibm.rtc.meetings.core.recording;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class FrameEventTest {

	/** A key frame given as RGB pixel ints becomes blue, green and red bytes per pixel. */
	@Test
	void frameEventFromPixelIntsGivesBlueGreenRedBytes() {
		FrameEvent frame = new FrameEvent(new int[] { 0x112233 }, 0L, 1, 1, FrameEvent.ENCODING.UNENCODED, 24);
		assertArrayEquals(new byte[] { 0x33, 0x22, 0x11 }, frame.getImage());
	}
}
