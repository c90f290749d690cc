/*
 * Parses plugin.xml from the classpath and checks each element that names a class, through its
 * class attribute or else its handler attribute. The named class must load and be a subtype of the
 * kind mapped to its simple name. The final count ties the number of such entries to the map, so
 * an added or dropped registration fails the test.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.filter.ContactFilter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The shelf, the contact views, the filters and the handlers feeding recent contacts are
 * registered in plugin.xml with classes of the kinds their points create.
 */
class PluginEntriesTest {

	@Test
	void everyEntryLoadsWithItsKind() throws Exception {
		// Keys are simple class names, because the package part is cut off before the lookup.
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("FilteredBuddiesShelf", ViewPart.class);
		kinds.put("ImHubMultiViewTree", BuddyListView.class);
		kinds.put("ImHubMultiViewSocial", BuddyListView.class);
		kinds.put("BuddyCloudView", BuddyListView.class);
		kinds.put("ContactListFilter", ContactFilter.class);
		kinds.put("RecentContactsFilter", ContactFilter.class);
		kinds.put("FrequentContactsFilter", ContactFilter.class);
		kinds.put("RecentContactsMessageHandler", DefaultMessageHandler.class);
		kinds.put("CloudMessageHandlerAdapter", MessageHandlerAdapter.class);
		kinds.put("FilteredBuddiesDialogAdapter", MessageEventAdapter.class);
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*");
			int found = 0;
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				// Elements without a class attribute fall back to handler; DOM's getAttribute
				// gives an empty string when the attribute is absent, which the next check skips.
				String cls = e.hasAttribute("class") ? e.getAttribute("class") : e.getAttribute("handler");
				// message elements are skipped even when they carry one of these attributes.
				if (cls.length() == 0 || e.getTagName().equals("message"))
					continue;
				Class<?> kind = kinds.get(cls.substring(cls.lastIndexOf('.') + 1));
				// Loading with initialize false does not run static initializers; a name missing
				// from the map fails too, with the class name as the message.
				assertTrue(kind != null && kind.isAssignableFrom(Class.forName(cls, false, getClass().getClassLoader())), cls);
				found++;
			}
			// With ten kinds in the map, eleven entries are expected.
			assertEquals(kinds.size() + 1, found); // the shelf is registered as a view and as a mini app
		}
	}
}
