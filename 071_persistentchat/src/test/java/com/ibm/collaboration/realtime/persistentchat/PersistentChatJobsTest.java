/*
 * Six independent tests of the room client's local pieces, none of which talks to a server: the
 * folder tree and its unread sorter, rebasing of relative picture links in a transcript, the
 * room's file list sent to the page, reading a room from a JSON listing, the library viewer after
 * its input list shrinks, and the XML save and reload of room alerts. Only the library test builds
 * SWT widgets, and it disposes its shell in a finally block.
 */
package com.ibm.collaboration.realtime.persistentchat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class PersistentChatJobsTest {

	@Test
	void roomsTreeNestsRoomsInFoldersAndSortsThem() {
		// The root folder has no parent id; the subfolder names the root's id as its parent, which
		// is what lets root.addChild place it.
		PCItemFolder root = new PCItemFolder("userRootFolderId", "My rooms", null, null);
		PCItemFolder sub = new PCItemFolder("f1", "Projects", "userRootFolderId", null);
		assertTrue(root.addChild(sub));
		// Both rooms name f1 as their parent and differ only in id, title and the counts passed to
		// the constructor, which the unread sort must tell apart.
		PCItemChat quiet = new PCItemChat("c1", "Quiet", "f1", null, 1, 0, "bob");
		PCItemChat busy = new PCItemChat("c2", "Busy", "f1", null, 7, 3, "bob");
		// The rooms are added through the root, not the subfolder; the counts checked next show
		// the root keeps only the subfolder as its own child and both rooms end up under f1.
		assertTrue(root.addChild(quiet));
		assertTrue(root.addChild(busy));
		assertEquals(1, root.getChildren().length);
		assertEquals(2, sub.getChildren().length);

		TabStructuredChatSorter sorter = new TabStructuredChatSorter();
		// Sorting by unread in the SWT.DOWN direction; the expected order below puts the folder
		// ahead of both rooms and the room built with the larger counts ahead of the other.
		sorter.setSortType(TabStructuredChatSorter.SORT_UNREAD);
		sorter.setDir(SWT.DOWN);
		Object[] items = { quiet, sub, busy };
		// Arrays.sort drives the sorter's compare with a null viewer; the input order differs from
		// the expected one, so a sorter that left it alone would fail.
		Arrays.sort(items, (a, b) -> sorter.compare(null, a, b));
		assertArrayEquals(new Object[] { sub, busy, quiet }, items);
	}

	@Test
	void roomTranscriptRebasesRelativePictures() {
		// The first tag is upper case, has another attribute before src and a relative path; the
		// second already carries a data: URI.
		String html = "hi <IMG alt=\"x\" src=\"img/smile.png\"> and <img src=\"data:image/png;base64,AA\">";
		// Only the relative src gains the base prefix; the data: URI is left as it was, and the
		// tag's case and other attributes are kept.
		assertEquals("hi <IMG alt=\"x\" src=\"http://srv/stadvanced/img/smile.png\"> and <img src=\"data:image/png;base64,AA\">",
				RtcRoomAdapter.replaceRelativeImgSrc("http://srv/stadvanced/", html));
	}

	@Test
	void roomLibraryListsEachFileOnceForThePage() {
		com.ibm.collaboration.realtime.persistentchat.files.FileItem file = new com.ibm.collaboration.realtime.persistentchat.files.FileItem();
		file.id = "f9";
		// The name holds angle brackets so the escaping in the page list can be checked.
		file.originalname = "a<b>.txt";
		file.owner = "bob";
		PCItemChat room = new PCItemChat();
		room.addFile(file);
		// The same item is added twice; getFilesList must still give a single entry.
		room.addFile(file);
		com.ibm.json.java.JSONArray list = room.getFilesList();
		assertEquals(1, list.size());
		com.ibm.json.java.JSONObject entry = (com.ibm.json.java.JSONObject) list.get(0);
		// The name comes back HTML-escaped under the key file, and the id under fileId.
		assertEquals("a&lt;b&gt;.txt", entry.get("file"));
		assertEquals("f9", entry.get("fileId"));
	}

	@Test
	void roomListingWithABooleanEnabledFlagGivesARoom() {
		com.ibm.json.java.JSONObject json = new com.ibm.json.java.JSONObject();
		json.put("id", "c1");
		// Counts are put as Long, the type a JSON parser yields for whole numbers; enabled is a
		// Boolean here, and createFromJSON must read it as false.
		json.put("unreadLines", 0L);
		json.put("active", 0L);
		json.put("enabled", Boolean.FALSE);
		assertFalse(PCItemChat.createFromJSON(json).isEnabled());
	}

	@Test
	void roomLibraryDropsTheRowOfARemovedFile() {
		// A Shell needs the SWT Display; the finally block disposes it so the viewer's widgets are
		// released whatever the asserts do.
		Shell shell = new Shell(Display.getDefault());
		try {
			com.ibm.collaboration.realtime.persistentchat.files.LibraryListViewer viewer = new com.ibm.collaboration.realtime.persistentchat.files.LibraryListViewer(shell, SWT.NONE);
			// ArrayContentProvider takes the list given to setInput as the elements, so a later
			// remove on that same list shows after refresh.
			viewer.setContentProvider(ArrayContentProvider.getInstance());
			viewer.setLabelProvider(new com.ibm.collaboration.realtime.persistentchat.files.FileLabelProvider());
			ArrayList<com.ibm.collaboration.realtime.persistentchat.files.FileItem> files = new ArrayList<>();
			for (String name : new String[] { "a.txt", "b.txt" }) {
				com.ibm.collaboration.realtime.persistentchat.files.FileItem file = new com.ibm.collaboration.realtime.persistentchat.files.FileItem();
				file.name = name;
				files.add(file);
			}
			viewer.setInput(files);
			// Drops b.txt from the viewer's input list without calling setInput again; refresh
			// alone must remove its row.
			files.remove(1);
			viewer.refresh();
			assertEquals(1, viewer.getFileList().getItems().length);
			assertEquals("a.txt", viewer.getFileList().getItems()[0].getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void roomAlertsSurviveSaveAndLoad() throws Exception {
		// Every alert flag and value is set so each can be checked after the round trip.
		PersistentChatAlert alert = new PersistentChatAlert();
		alert.setPersistentChatId("room1");
		alert.setAlertUnreadLines(5);
		alert.setIsAlertUnreadLines(true);
		alert.setAlertKeywords("release, deadline");
		alert.setIsAlertKeywords(true);
		alert.setIsEnabled(true);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The alert's element is wrapped in a PCA_ELEM_ALERTS root, the shape parseAlerts reads
		// back.
		doc.appendChild(doc.createElement(PersistentChatAlertMgr.PCA_ELEM_ALERTS)).appendChild(alert.createElement(doc));
		StringWriter xml = new StringWriter();
		// A default Transformer copies the DOM into text unchanged, so the parser works on
		// serialized XML.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));

		List<PersistentChatAlert> read = new PersistentChatAlertParser().parseAlerts(new InputSource(new StringReader(xml.toString())));
		assertEquals(1, read.size());
		PersistentChatAlert back = read.get(0);
		assertEquals("room1", back.getPersistentChatId());
		assertTrue(back.isEnabled() && back.isAlertUnreadLines() && back.isAlertKeywords());
		assertEquals(5, back.getAlertUnreadLines());
		// The keyword text is split on its comma with the space after it dropped, giving two
		// keywords.
		assertArrayEquals(new String[] { "release", "deadline" }, back.getKeywordList());
	}
}
