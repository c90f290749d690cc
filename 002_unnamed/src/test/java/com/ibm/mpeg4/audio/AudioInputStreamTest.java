/*
 * Checks that the AudioInputStream constructor throws IOException with the expected message start,
 * both for a temporary .wav file it has no parser for and for a file URL asking for a video track.
 */
package com.ibm.mpeg4.audio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class AudioInputStreamTest
{
	@Test
	void fileWithoutAParserOrWithABadTrackIsRefused() throws Exception
	{
		File f = File.createTempFile("clip", ".wav");
		try {
			IOException e = assertThrows(IOException.class, () -> new AudioInputStream(f.getPath()));
			assertTrue(e.getMessage().startsWith("No parser available"), e.getMessage());
			e = assertThrows(IOException.class, () -> new AudioInputStream("file://" + f.getParent() + "/a.mp3#video(2)"));
			assertTrue(e.getMessage().startsWith("Invalid track type"), e.getMessage());
		} finally {
			f.delete();
		}
	}
}
