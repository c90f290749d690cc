/*
 * Feeds OfflineMsgViewer hand-built query-success events and inspects the table in the shell
 * titled "Offline messages". An empty answer must open no reader. A one-message answer fills one
 * row, and a later three-message answer leaves three rows. It then reads plugin.xml to confirm the
 * viewer listens for the open, success and failure event codes.
 */
package com.ibm.collaboration.realtime.imhub;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageWrapper;
import com.lotus.sametime.offlinemessages.OfflineMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The Offline messages reader lists the messages the server kept for me: from whom, when, the text. */
class OfflineMsgViewerTest {

	/** A kept message; parsed is its text as the message parsers give it (none are contributed here). */
	static OfflineMessageWrapper message(String text, String parsed) {
		// The anonymous subclass overrides getMessage so each test message sets its parsed text
		// apart from the raw text. The first column is expected to show the sender name "Alice
		// Archer".
		return new OfflineMessageWrapper(new OfflineMessage("1", "alice", "Alice Archer", "carol", "Carol Cole", new Date(),
				null, text, true)) {
			public String getMessage() {
				return parsed;
			}
		};
	}

	/**
	 * Builds a success event with the community id, the message list and the pushedByServer flag.
	 * True stands for the hand-out at sign-in and false for a listing the user asked for.
	 */
	static MessageEvent answer(boolean pushedByServer, OfflineMessageWrapper... messages) {
		MessageEvent event = new MessageEvent(MessageEventConstants.ImOfflineMsgQuerySuccess);
		event.setProperty("communityId", "community");
		event.setProperty("offlineMessages", Arrays.asList(messages));
		event.setProperty("pushedByServer", pushedByServer);
		return event;
	}

	/**
	 * Scans the default display's open shells for the reader and takes its first child as the
	 * table. It returns null when no reader is open, which the empty-answer check relies on.
	 */
	static Table reader() {
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed() && "Offline messages".equals(shell.getText())) {
				return (Table) shell.getChildren()[0];
			}
		}
		return null;
	}

	@Test
	void readerShowsWhatTheServerHandsOutAtSignInAndListsAllItKeeps() throws Exception {
		Display.getDefault(); // the reader opens on the display's thread
		OfflineMsgViewer viewer = new OfflineMsgViewer();
		viewer.guiHandleMessageEvent(answer(true)); // nothing left for me: no reader
		assertEquals(null, reader());

		viewer.guiHandleMessageEvent(answer(true, message("first line", "first line")));
		Table table = reader();
		assertEquals(1, table.getItemCount());
		String[] row = { table.getItem(0).getText(0), table.getItem(0).getText(1), table.getItem(0).getText(2) };
		assertEquals("Alice Archer", row[0]);
		// The time column's exact text isn't pinned, only that it is filled.
		assertTrue(row[1].length() > 0);
		assertEquals("first line", row[2]);

		// asked for (View > Offline messages), the server answers with all it keeps
		viewer.guiHandleMessageEvent(answer(false, message("first line", "first line"), message("a <b> c", "a <b> c"),
				message("hi :-)", "hi <img src=\"smile.png\" alt=\"Smile\"/>")));
		// The second answer replaces the rows: the table has 3 rows, not 1 + 3 = 4, even though
		// "first line" comes again.
		assertEquals(3, table.getItemCount());
		// The parsed text of "hi :-)" holds an img element, and the column shows "hi Smile", with
		// the alt text in place of the tag. "a <b> c" has the same raw and parsed text and shows
		// unchanged.
		assertArrayEquals(new String[] { "first line", "a <b> c", "hi Smile" },
				new String[] { table.getItem(0).getText(2), table.getItem(1).getText(2), table.getItem(2).getText(2) });
		// Disposing the shell stops a later reader() lookup on this display from finding this
		// reader.
		table.getShell().dispose();

		// the bus hands the reader these events as plugin.xml registers it
		NodeList listeners = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("magicCarpetListener");
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < listeners.getLength(); i++) {
			Element listener = (Element) listeners.item(i);
			NodeList events = listener.getElementsByTagName("messageEvent");
			// The class test in the loop condition skips every event of listeners registered for
			// another class.
			for (int j = 0; j < events.getLength() && OfflineMsgViewer.class.getName().equals(listener.getAttribute("class")); j++) {
				codes.add(((Element) events.item(j)).getAttribute("code"));
			}
		}
		// codes.toString() is the failure message, so a failure prints the codes actually found.
		assertTrue(codes.containsAll(Arrays.asList(MessageEventConstants.ImOfflineMsgViewerOpen.getCode(),
				MessageEventConstants.ImOfflineMsgQuerySuccess.getCode(), MessageEventConstants.ImOfflineMsgQueryFailed.getCode())), codes.toString());
	}
}
