package com.ibm.collaboration.realtime.chat.logging.internal.file;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Save Chat As writes the whole chat, and the lines not yet kept in the chat history stay to be kept. */
class FileChatTranscriptTest {

	@Test
	void saveAsKeepsTheUnsavedLines() throws Exception {
		File dir = Files.createTempDirectory("chat").toFile();
		FileChatTranscript transcript = new FileChatTranscript(new File(dir, "history/bob/log.html"));
		transcript.setHeader("<html><body>");
		transcript.setFooter("</body></html>");
		transcript.append("<div>first line</div>");
		File first = new File(dir, "first.html");
		File second = new File(dir, "second.html");
		assertTrue(transcript.saveToFile(first, 1, true));
		assertTrue(transcript.saveToFile(second, 1, true));
		assertTrue(new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8).contains("first line"));
		assertTrue(transcript.getContents().contains("first line"));
	}
}
