package com.ibm.collaboration.realtime.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * The client's named pipe stops even when the pipe it shares with another client of the same user
 * is held by no reader.
 */
public class NamedPipeTest {

	@Test
	void stopsWithoutAReaderOnTheSharedPipe() throws Exception {
		NamedPipe pipe = new NamedPipe("nptest." + System.nanoTime() + ".");
		File file = pipe.getFile();
		// the reader fails at once (a folder stands at the pipe's name), so none is left
		file.mkdir();
		pipe.startReading();
		Thread.sleep(200);
		file.delete();
		// the pipe another client made, with no reader on it
		new ProcessBuilder("mkfifo", file.getPath()).start().waitFor();
		assertTimeoutPreemptively(Duration.ofSeconds(5), pipe::stopReading);
		assertFalse(file.exists());
	}
}
