/*
 * Reads plugin.xml from the classpath and checks each element that has a class attribute: the
 * class must load and must fit the type expected for it, looked up by the class's simple name.
 */
package com.ibm.collaboration.realtime.locationawareness;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListDelegate;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The preference page, the location dialogs' actions, the alert setting and the listeners are
 * registered in plugin.xml with classes of the right kinds.
 */
public class PluginEntriesTest {

	@Test
	public void everyRegisteredClassLoadsWithItsKind() throws Exception {
		// Six simple class names, each mapped to the type that the registered class must extend or
		// implement.
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("LocationPreferencePage", IWorkbenchPreferencePage.class);
		kinds.put("UpdateLocationInImHub", StatusChangeAction.class);
		kinds.put("CreateSubmitLocationWindow", BuddyListDelegate.class);
		kinds.put("AlertLocation", NotifyWindowPreference.class);
		kinds.put("LocationMessageEventHandler", MessageEventListenerInf.class);
		kinds.put("CommunityAdapter", CommunityListener.class);
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("*");
			int found = 0;
			for (int i = 0; i < all.getLength(); i++) {
				String cls = ((Element) all.item(i)).getAttribute("class");
				// Elements without a class attribute give an empty string and are skipped.
				if (cls.length() == 0)
					continue;
				Class<?> kind = kinds.get(cls.substring(cls.lastIndexOf('.') + 1));
				// Loaded with initialize set to false, so static initializers do not run.
				Class<?> c = Class.forName(cls, false, getClass().getClassLoader());
				assertTrue(kind != null && kind.isAssignableFrom(c), cls);
				found++;
			}
			// found counts every class attribute, so the total must equal the six map entries; a
			// seventh attribute, even a repeat of a known name, makes 7 and fails.
			assertEquals(kinds.size(), found);
		}
	}
}
