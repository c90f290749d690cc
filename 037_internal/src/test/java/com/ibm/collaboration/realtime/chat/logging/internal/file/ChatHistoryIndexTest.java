package com.ibm.collaboration.realtime.chat.logging.internal.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingServiceMgrImpl;
import com.ibm.collaboration.realtime.util.StringUtils;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ChatHistoryIndexTest {

	/** The person index (personfolders.xml) gives one history folder per person, in file order. */
	@Test
	void readsPersonIndex() throws Exception {
		String xml = "<folders>"
				+ "<folder id=\"CN=Ann\" isExternal=\"true\" isAnonymous=\"false\" communityId=\"c1\""
				+ " communityHost=\"localhost\" displayName=\"Ann\" folderPath=\"Ann_1\"/>"
				+ "<folder id=\"bob\" isExternal=\"TRUE\" displayName=\"Bob\" folderPath=\"bob\" gwComm=\"gw\"/>"
				+ "</folders>";
		List<FolderLogPerson> folders = new FolderLogPersonParse().parsePersonFolders(new InputSource(new StringReader(xml)));

		assertEquals(2, folders.size());
		FolderLogPerson ann = folders.get(0);
		assertEquals("CN=Ann", ann.getContactId());
		assertTrue(ann.isExternal());
		assertEquals("c1", ann.getCommunityId());
		assertEquals("Ann_1", ann.getFolderName());
		assertNull(ann.getGWCommId());
		FolderLogPerson bob = folders.get(1);
		// only the exact text "true" counts
		assertFalse(bob.isExternal());
		assertEquals("gw", bob.getGWCommId());
	}

	/** A damaged index throws, so the manager rebuilds it from the folders on disk. */
	@Test
	void damagedIndexThrows() {
		assertThrows(Exception.class, () -> new FolderLogPersonParse()
				.parsePersonFolders(new InputSource(new StringReader("<folders><folder id="))));
	}

	/** With a single back-end registered, that one keeps the transcripts whatever the choice. */
	@Test
	void choosesTranscriptBackEnd() {
		ChatLoggingServiceMgrImpl mgr = new ChatLoggingServiceMgrImpl();
		IChatLoggingService notes = service();
		mgr.setService(notes);
		mgr.setService(notes);
		assertSame(notes, mgr.getPreferredChatLoggingService("service.file"));

		// two back-ends: only one whose class is the chosen implementation matches
		mgr.setService(service());
		assertNull(mgr.getPreferredChatLoggingService("service.file"));
	}

	/** A transcript saved as plain text, or sent by e-mail as a table of its messages. */
	@Test
	void transformsTranscript() {
		String html = "<html><head><title>t</title></head><body><div id=\"divBody\"></div><div id=\"divTranscript\">"
				+ "<div><span>Ann</span>: hello</div><div><span>Bob</span>: hi<br/>there</div></div></body></html>";
		String text = StringUtils.xslTransform(html, "src/main/resources/xslt/ChatXhtmlToTextTransform.xsl");
		assertEquals("Ann: hello\nBob: hi\nthere\n", text.replace("\r", ""));
		String mail = StringUtils.xslTransform(html, "src/main/resources/xslt/DivToTableTransform.xsl?fullHTML=true");
		assertTrue(mail.contains("<body>"), mail);
		assertTrue(mail.contains("<td><span>Ann</span>: hello</td>"), mail);
	}

	private static IChatLoggingService service() {
		return (IChatLoggingService) Proxy.newProxyInstance(ChatHistoryIndexTest.class.getClassLoader(),
				new Class[] { IChatLoggingService.class }, (p, m, a) -> "equals".equals(m.getName()) ? p == a[0] : null);
	}
}
