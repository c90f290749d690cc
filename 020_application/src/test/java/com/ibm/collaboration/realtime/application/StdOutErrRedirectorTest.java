package com.ibm.collaboration.realtime.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The client's output goes to the workspace's log while it runs; at exit the redirector stops and
 * the output goes back to where it went before.
 */
class StdOutErrRedirectorTest {

	@Test
	void outputGoesToTheLogUntilTerminateAndThenBack() throws Exception {
		Path dir = Files.createTempDirectory("workspace");
		PrintStream console = System.out;
		StdOutErrRedirector redirector = new StdOutErrRedirector(dir.toString(), "sametime.log");
		redirector.start();
		for (long end = System.currentTimeMillis() + 5000; System.out == console && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		System.out.println("logged line");
		System.out.flush();
		Path log = dir.resolve("sametime.log");
		for (long end = System.currentTimeMillis() + 5000; !Files.readString(log).contains("logged line")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertTrue(Files.readString(log).contains("logged line"));

		redirector.terminate();
		redirector.join(5000);
		assertFalse(redirector.isAlive());
		assertSame(console, System.out);
	}
}
