/*
 * Checks the quick-response sample in two steps. Without a saved list the plug-in offers its
 * defaults. A list saved while a popup is open shows up in that popup, and picking an entry sends
 * it to the chat as plain text and HTML-escaped text.
 */
package com.ibm.collaboration.realtime.sample.quickresponse;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class QuickResponseTest
{
	@Test
	void pickedResponseIsSentEscapedAndEditedListReachesOpenPopups() throws Exception
	{
		// Only a free file name is wanted, so the file is deleted at once and no list exists until
		// one is written.
		final File file = File.createTempFile("quick", ".txt");
		file.delete();
		QuickResponsePlugin plugin = new QuickResponsePlugin() {
			public String getFilePath() { return file.getPath(); }
		};
		// With no saved file, the plug-in falls back to its four default responses.
		assertEquals(4, plugin.loadResponses().size(), "defaults until a list is saved");

		final List<String> sent = new ArrayList<String>();
		ChatWindowHandler chat = (ChatWindowHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { ChatWindowHandler.class }, (p, m, a) -> {
				if (m.getName().equals("sendText")) { sent.add((String) a[0]); sent.add((String) a[1]); }
				return null;
			});
		Shell shell = new Shell(Display.getDefault());
		try {
			QrPopupAddOn popup = new QrPopupAddOn();
			popup.createControl(chat, shell);
			// The popup is already open when the list is written, and its list must pick up the
			// new entries, followed by the add-new entry.
			plugin.writeResponses(new String[] { "Tom & <Jerry>", "later" });
			assertArrayEquals(new String[] { "Tom & <Jerry>", "later", QuickResponsePlugin.ADD_NEW_RESPONSE_MSG },
				popup.listResponses.getItems());
			popup.listResponses.select(0);
			// A default selection on the first entry sends it. The first argument is the raw text
			// and the second has &, < and > escaped.
			popup.listResponses.notifyListeners(SWT.DefaultSelection, null);
			assertEquals(List.of("Tom & <Jerry>", "Tom &amp; &lt;Jerry&gt;"), sent);
		} finally {
			shell.dispose();
			file.delete();
		}
	}
}
