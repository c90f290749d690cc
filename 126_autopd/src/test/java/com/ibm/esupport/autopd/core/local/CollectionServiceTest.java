/*
 * Runs collection sessions end to end: an Ant build file is started through AutoPDCollection under
 * a session id. A CollectionService then polls the session's status XML, answers the build's input
 * prompt, or stops it. The first test checks that the answer reaches the build and ends the
 * session. The second checks that stopping a session that waits on input completes it with a
 * stopped status.
 */
package com.ibm.esupport.autopd.core.local;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.autopd.remote.AutoPDCollection;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A collection session is polled, answered and stopped through the local collection service. */
class CollectionServiceTest {

	@TempDir
	Path dir;

	/**
	 * Polls the status every 50 ms, up to 200 times (about 10 seconds), and returns the first
	 * status XML that contains the text. If none does, the test fails; fail's generic return type
	 * lets it stand in the return statement.
	 */
	private static String waitFor(CollectionService svc, String session, String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			String xml = svc.getStatus(session, "en", "US");
			if (xml.contains(text)) {
				return xml;
			}
			Thread.sleep(50);
		}
		return fail("status never showed " + text);
	}

	@Test
	void answersCollectorQuestionAndCompletes() throws Exception {
		File build = dir.resolve("collect.xml").toFile();
		// The input task pauses the build on a question that the service reports. The answer is
		// stored in the server property and echoed to out.txt under ISA.output.dir, so the file's
		// content shows that the response arrived.
		Files.writeString(build.toPath(), "<project default=\"run\"><target name=\"run\">"
				+ "<input message=\"Which server?\" addproperty=\"server\"/>"
				+ "<echo file=\"${ISA.output.dir}/out.txt\">${server}</echo></target></project>");
		Properties props = new Properties();
		props.setProperty("ISA.output.dir", dir.toString());
		AutoPDCollection.getAutoPDCollection("s1", true).invokeAntProject(build.getPath(), props);

		CollectionService svc = new CollectionService(null);
		String xml = waitFor(svc, "s1", "Which server?");
		assertTrue(xml.contains("type=\"ant\""), xml);
		assertEquals(AutoPDEsupportConstants.SUCCESSFUL, svc.submitResponse("s1", "<response action=\"server1\"/>"));
		waitFor(svc, "s1", "isComplete=\"true\"");
		assertEquals("server1", Files.readString(dir.resolve("out.txt")));
		// Once the session has completed, it is expected to no longer count as an active
		// collection instance.
		assertEquals(0, svc.getActiveCollectionInstances().length);
		// Answering a session that waits on nothing fails; stopping an unknown session does not.
		assertEquals(AutoPDEsupportConstants.FAILED, svc.submitResponse("s1", "<response action=\"x\"/>"));
		assertEquals(AutoPDEsupportConstants.SUCCESSFUL, svc.stopCollection("none"));
	}

	@Test
	void stopEndsWaitingCollector() throws Exception {
		File build = dir.resolve("wait.xml").toFile();
		Files.writeString(build.toPath(), "<project default=\"run\"><target name=\"run\">"
				+ "<input message=\"Continue?\" addproperty=\"go\"/></target></project>");
		AutoPDCollection.getAutoPDCollection("s2", true).invokeAntProject(build.getPath(), new Properties());
		CollectionService svc = new CollectionService(null);
		waitFor(svc, "s2", "Continue?");
		assertEquals(AutoPDEsupportConstants.SUCCESSFUL, svc.stopCollection("s2"));
		String xml = waitFor(svc, "s2", "isComplete=\"true\"");
		assertTrue(xml.contains("stopped"), xml);
	}
}
