/*
 * Reads the sample's plugin.xml and checks that each element with a class attribute names a class
 * of the kind its extension point creates. It also checks that the number of such elements matches
 * the number of expected samples. The expected kinds are keyed by simple class name, so the
 * package does not matter.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chat.actions.ChatActionWindowDelegate;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListDelegate;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each sample is registered in plugin.xml with a class of the kind its host point creates.
 */
class PluginEntriesTest {

	@Test
	void everySampleLoadsWithItsKind() throws Exception {
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("SampleBuddyListAction", BuddyListAction.class);
		kinds.put("SampleBuddyListCounterAction", BuddyListAction.class);
		kinds.put("SampleBuddyListDropDownAction", BuddyListAction.class);
		kinds.put("SampleBuddyListDelegate", BuddyListDelegate.class);
		kinds.put("SampleActionSetAction", IWorkbenchWindowActionDelegate.class);
		kinds.put("SampleCascadeLiveNameActionDelegate", IObjectActionDelegate.class);
		kinds.put("NwayListToolView", ViewPart.class);
		kinds.put("ChatPopupAddOn", PopupAddOn.class);
		kinds.put("ChatPopupAddOnOpenAction", ChatActionWindowDelegate.class);
		kinds.put("NwayListChatWindowAction", ChatActionWindowDelegate.class);
		kinds.put("SampleMessageHandlerAdapter", MessageHandlerAdapter.class);
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			// "*" selects every element in the document, whatever its depth or tag.
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
			int found = 0;
			for (int i = 0; i < all.getLength(); i++) {
				String cls = ((Element) all.item(i)).getAttribute("class");
				// DOM returns an empty string for an attribute that is absent, so elements without
				// a class attribute are skipped.
				if (cls.length() == 0)
					continue;
				Class<?> kind = kinds.get(cls.substring(cls.lastIndexOf('.') + 1));
				// Passing false loads the class without running its static initializers, so
				// workbench state those initializers might need is not required.
				assertTrue(kind != null && kind.isAssignableFrom(Class.forName(cls, false, getClass().getClassLoader())), cls);
				found++;
			}
			// Each matching element is counted, so a class listed twice or a sample left out
			// changes the count and fails here.
			assertEquals(kinds.size(), found);
		}
	}
}
