/*
 * Checks that every class named in this bundle's plugin.xml loads and is of the type its entry
 * needs. The test walks all elements of the document, takes the class or handler attribute, looks
 * up the expected type by the class's simple name and loads the class without initializing it. It
 * then checks the number of entries it matched.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerCallback;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The history window's openers, the save and e-mail actions and the "do not save" handlers are
 * registered in plugin.xml with classes of the kinds their points create.
 */
class PluginEntriesTest {

	@Test
	void everyEntryLoadsWithItsKind() throws Exception {
		// Keyed by simple class name, so a class whose simple name is missing here fails the
		// assertion below, whatever its package.
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("ShowChatHistory", IWorkbenchWindowActionDelegate.class);
		kinds.put("SaveAsAction", ChatActionWindowDelegate.class);
		kinds.put("ShowChatHistoryActionDelegate", IObjectActionDelegate.class);
		kinds.put("ShowChatHistoryAction", IAction.class);
		kinds.put("SendEmailAction", IAction.class);
		kinds.put("PreventSaveAction", IAction.class);
		kinds.put("NoSaveWindowHandler", DefaultMessageHandler.class);
		kinds.put("NoSaveHandler", MessageHandlerCallback.class);
		kinds.put("ChatHistoryEventHandler", MessageEventAdapter.class);
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
			int found = 0;
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				// A class attribute wins over a handler attribute. DOM returns an empty string for
				// a missing attribute, so an element with neither yields "".
				String cls = e.hasAttribute("class") ? e.getAttribute("class") : e.getAttribute("handler");
				// Elements with neither attribute are skipped, and so are message elements even
				// when they carry one.
				if (cls.length() == 0 || e.getTagName().equals("message"))
					continue;
				// The text after the last dot; a name without a dot gives lastIndexOf -1 and so
				// the whole string.
				Class<?> kind = kinds.get(cls.substring(cls.lastIndexOf('.') + 1));
				// Passing false to forName loads the class without running its static
				// initializers. The failure message is the class name.
				assertTrue(kind != null && kind.isAssignableFrom(Class.forName(cls, false, getClass().getClassLoader())), cls);
				found++;
			}
			// Eleven matched entries against nine keys means at least two entries share a simple
			// name.
			assertEquals(11, found);
		}
	}
}
