/*
 * Feeds a two-line byte stream to an OutputWatcherThreadCopier and checks that the copier stops by
 * itself once the stream runs out, having written each line followed by the platform line
 * separator.
 */
package com.ibm.collaboration.realtime.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * A process's output is copied to its end, and the copier ends there without setFinished().
 */
public class OutputWatcherThreadTest {

	@Test
	void endsAtTheEndOfTheOutput() throws Exception {
		StringWriter out = new StringWriter();
		OutputWatcherThreadCopier copier = new OutputWatcherThreadCopier(
				new ByteArrayInputStream("one\ntwo\n".getBytes()), new PrintWriter(out, true));
		copier.start();
		// The wait is capped at five seconds, so a copier that never ends fails the isAlive check
		// instead of hanging the test.
		copier.join(5000);
		assertFalse(copier.isAlive());
		assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(), out.toString());
	}
}
