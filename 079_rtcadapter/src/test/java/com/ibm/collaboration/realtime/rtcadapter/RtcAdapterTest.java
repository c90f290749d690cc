/*
 * Covers three parts of the adapter. Offline messages are run through parsers contributed to an
 * extension point, HTML is stripped without losing the user's text, and the support summary report
 * is written with its timeout section. The first test builds a private extension registry and
 * installs it as the default provider before it creates the wrapper that looks parsers up.
 */
package com.ibm.collaboration.realtime.rtcadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.rtcadapter.meeting.ISAChatMeetingSummary;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageParser;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageWrapper;
import com.lotus.sametime.offlinemessages.OfflineMessage;

class RtcAdapterTest {

	/**
	 * The registry creates the parser by its class name, so it has to be public and static with a
	 * no-argument constructor.
	 */
	public static class UpperCaseParser implements OfflineMessageParser {
		public String parseOfflineMessage(String message) {
			return message.toUpperCase();
		}
	}

	@Test
	void offlineMessagesPassThroughContributedParsers() throws Exception {
		Object token = new Object();
		// The same token must be passed to every addContribution call on this registry.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// The module's own plugin.xml supplies the offlineMsgParsers extension point that the
		// contribution below extends.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.rtcadapter"), false, "rtcadapter", null, token);
		String ext = "<plugin><extension point=\"com.ibm.collaboration.realtime.rtcadapter.offlineMsgParsers\">"
				+ "<parser parser=\"" + UpperCaseParser.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(ext.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.rtcadapter"), false, "test", null, token);
		// The wrapper finds its parsers through the default registry, so the provider must be
		// installed before the wrapper is built.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		OfflineMessage msg = new OfflineMessage("1", "alice", "Alice", "bob", "Bob", new Date(), null, "see you", true);
		OfflineMessageWrapper wrapper = new OfflineMessageWrapper(msg);
		// The text comes back uppercased by the contributed parser, while the sender's UID is
		// passed through unchanged.
		assertEquals("SEE YOU", wrapper.getMessage());
		assertEquals("alice", wrapper.getSenderUID());
	}

	/** Plain text keeps its '>' signs; a link with an empty href and no closing tag keeps its text. */
	@Test
	void strippingMarkupKeepsTheUsersText() {
		assertEquals("if a > b", RtcAdapterUtil.stripHtml("if a > b"));
		// The anchor tag is removed even though it has an empty href and is never closed, and the
		// link text "x" is kept.
		assertEquals("see x", RtcAdapterUtil.stripHtml("see <a href=\"\">x"));
	}

	@Test
	void supportSummaryListsTimeoutsInColumns() throws Exception {
		// testReport is static and is not reset, so it stays true for later tests in the same JVM.
		ISAChatMeetingSummary.testReport = true;
		StringWriter out = new StringWriter();
		new ISAChatMeetingSummary().write(new PrintWriter(out));
		String report = out.toString();
		assertTrue(report.startsWith(ISAChatMeetingSummary.ISA_COMP_SUMMARY_TITLE), report);
		assertTrue(report.contains("Chat Timeout Incidents"), report);
		// "1.   " is the first numbered row of the timeout column.
		assertTrue(report.contains("1.   "), report);
	}
}
