/*
 * Runs PlatformActivityMonitor against shell scripts written into a temporary configuration's
 * native folder as its watcher programs. Platform.getInstanceLocation is mocked to point at that
 * folder. The test waits up to ten seconds for the idle and lock readings to arrive, checks them,
 * then checks that disabling both kinds of monitoring resets the readings.
 */
package com.ibm.collaboration.realtime.activitymonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/**
 * The Linux monitor reads the idle and screen-saver watcher programs from the configuration's
 * native folder; here small scripts play those programs.
 */
class PlatformActivityMonitorTest {

	private static void script(Path nativeDir, String name, String body) throws Exception {
		File f = nativeDir.resolve(name).toFile();
		// The shebang line lets each script run directly once it is marked executable.
		Files.writeString(f.toPath(), "#!/bin/sh\n" + body + "\n");
		f.setExecutable(true);
	}

	@Test
	void reportsIdleTimeAndLockFromTheWatchers(@TempDir Path config) throws Exception {
		Path nativeDir = Files.createDirectories(config.resolve("native"));
		// Prints one BLANK line carrying 125, then sleeps 30 seconds so the process stays running
		// through the test.
		script(nativeDir, "sametime_idlemon", "echo \"BLANK 125\"; sleep 30");
		script(nativeDir, "canwatchscreensaver", "exit 0");
		script(nativeDir, "watchscreensaver", "echo \"BLANK 0\"; sleep 30");

		Location location = mock(Location.class);
		when(location.getURL()).thenReturn(config.toUri().toURL());
		// The static mock only applies inside this try, so the monitor is built and used within
		// it.
		try (MockedStatic<Platform> platform = mockStatic(Platform.class)) {
			platform.when(Platform::getInstanceLocation).thenReturn(location);

			PlatformActivityMonitor monitor = new PlatformActivityMonitor();
			assertTrue(monitor.supportsActivityMonitoring());
			assertTrue(monitor.enableMonitoring());
			assertTrue(monitor.enableLockMonitoring());
			long end = System.currentTimeMillis() + 10000;
			// Polls every 50 ms until idle time reaches 125 and the lock reads true, or until ten
			// seconds pass; the asserts below then report what was reached.
			while ((monitor.getTimeSinceLastActivity() < 125 || !monitor.getWorkStationLocked()) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			int idle = monitor.getTimeSinceLastActivity();
			// The range 125 to 134 accepts a reading somewhat above the 125 the script printed.
			assertTrue(idle >= 125 && idle < 135, "idle seconds " + idle);
			assertTrue(monitor.getWorkStationLocked());

			monitor.disableMonitoring();
			monitor.disableLockMonitoring();
			// Once disabled, the monitor reports -1 for idle time and false for the lock.
			assertEquals(-1, monitor.getTimeSinceLastActivity());
			assertFalse(monitor.getWorkStationLocked());
		}
	}
}
