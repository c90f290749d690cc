/*
 * Runs the launcher in two ways: inside this JVM, where a handler added to the package's logger
 * for the duration of the call collects the log messages, and as a separate JVM on the test's own
 * class path whose standard input is closed at once. Both tests build the same layout: a workspace
 * directory holding a .config directory with rcpinstall.properties and args.properties, passed as
 * -data and -configuration. The first test checks the rcp.data system property and the logged
 * parameter list. The second checks only that the child process ends within a minute.
 */
package com.ibm.rcp.core.internal.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	@TempDir
	Path dir;

	/** The launcher reads rcpinstall.properties, drops its own flags and hands the rest to Equinox. */
	@Test
	void readsItsPropertiesAndHandsTheArgumentsToEquinox() throws IOException {
		File ws = new File(dir.toFile(), "data");
		File conf = new File(ws, ".config");
		conf.mkdirs();
		write(new File(conf, "rcpinstall.properties"), "rcp.install.id=test\ncom.ibm.rcp.core.locale=de\n");
		write(new File(conf, "args.properties"), "argc=1\narg0=start\n");

		Logger logger = Logger.getLogger(Main.class.getPackage().getName());
		List<String> messages = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { messages.add(record.getMessage()); }
			public void flush() { }
			public void close() { }
		};
		// The logger is named after the package, so records from loggers below it reach this
		// handler, and FINE lets records down to that level through.
		logger.setLevel(Level.FINE);
		logger.addHandler(handler);
		try {
			Main.main(new String[] { "-data", ws.getPath(), "-configuration", conf.getPath(), "-os", "linux",
					"-arch", "x86_64", "-pb4l", "-noExit", "-noSysOutRedirect" });
		} finally {
			// Removed in finally so the handler does not stay on a logger that other tests in the
			// same JVM share.
			logger.removeHandler(handler);
		}

		// Compared in canonical form because -data is given as the temporary directory's path as
		// written.
		assertEquals(ws.getCanonicalPath(), System.getProperty("rcp.data"));
		String handed = messages.stream().filter(m -> m.contains("passing to")).findFirst().orElse("");
		// The locale from rcpinstall.properties is expected at the head of the list as -nl de,
		// ahead of the -data pair.
		assertTrue(handed.contains("params[0]= -nl") && handed.contains("params[1]= de")
				&& handed.contains("params[2]= -data"), handed);
		// -pb4l is dropped from what is handed on, while -noExit is kept.
		assertTrue(!handed.contains("-pb4l") && handed.contains("-noExit"), handed);
		// This message shows that the Equinox run was reached and returned.
		assertTrue(messages.stream().anyMatch(m -> m.contains("org.eclipse.equinox.launcher.Main().run(params) result code")), messages.toString());
	}

	/** Asked to pause before the launch, the launcher goes on when its standard input ends. */
	@Test
	void goesOnWhenInputEndsDuringThePauseBeforeLaunch() throws Exception {
		File ws = new File(dir.toFile(), "data");
		File conf = new File(ws, ".config");
		conf.mkdirs();
		write(new File(conf, "rcpinstall.properties"), "rcp.install.id=test\n");
		write(new File(conf, "args.properties"), "argc=1\narg0=start\n");

		// The child runs the java binary of the current java.home with the same class path, and
		// adds -pb4l, -debug and -console to the first test's flags.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Main.class.getName(),
				"-data", ws.getPath(), "-configuration", conf.getPath(), "-os", "linux", "-arch", "x86_64",
				"-pb4l", "-debug", "-console", "-noExit", "-noSysOutRedirect");
		pb.redirectErrorStream(true);
		// Output goes to a file, so the child never blocks on a pipe that nobody reads.
		pb.redirectOutput(new File(dir.toFile(), "launcher.out"));
		Process launcher = pb.start();
		// Closing the child's input gives it end of input right away.
		launcher.getOutputStream().close();
		boolean ended = launcher.waitFor(60, TimeUnit.SECONDS);
		if (!ended) {
			// Kills a child that is still waiting, so it does not outlive the test.
			launcher.destroyForcibly();
		}
		assertTrue(ended, "the launcher still waits for input that has ended");
	}

	private static void write(File file, String text) throws IOException {
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
	}
}
