/*
 * Parses plugin.xml from the class path and checks every element that has a class attribute
 * against a table of expected kinds, keyed by simple class name. Each named class must load and be
 * assignable to its kind. The number of such elements must also equal the table's size, so
 * registering a listed class twice, or dropping one, changes the count and fails.
 */
package com.ibm.collaboration.realtime.meetings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.privacy.AutoStatusListExtension;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The meeting menu and contact actions, the preference page, the automatic status and alert
 * settings and the listeners are registered in plugin.xml with classes of the right kinds.
 */
public class PluginEntriesTest {

	@Test
	public void everyRegisteredClassLoadsWithItsKind() throws Exception {
		Map<String, Class<?>> kinds = new HashMap<String, Class<?>>();
		kinds.put("InstantMeetingCommunityListener", CommunityListener.class);
		kinds.put("MeetingsEventHandler", MessageEventListenerInf.class);
		kinds.put("ImHubMenuTestMeetingAction", IWorkbenchWindowActionDelegate.class);
		kinds.put("ImHubMenuSchedualMeetingAction", IWorkbenchWindowActionDelegate.class);
		kinds.put("ImHubMenuAttendMeetingAction", IWorkbenchWindowActionDelegate.class);
		kinds.put("ImHubMenuAvailableToolsAction", IWorkbenchWindowActionDelegate.class);
		kinds.put("ImHubMenuInstantMeetingAction", IWorkbenchWindowActionDelegate.class);
		kinds.put("ImHubRightClickAvailableToolsAction", IObjectActionDelegate.class);
		kinds.put("MeetingPreferencesPage", IWorkbenchPreferencePage.class);
		kinds.put("AutoStatusOnlineMeeting", AutoStatusListExtension.class);
		kinds.put("AutoStatusSharingScreen", AutoStatusListExtension.class);
		kinds.put("AlertInvitationsInstantMeetings", NotifyWindowPreference.class);
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("*");
			int found = 0;
			for (int i = 0; i < all.getLength(); i++) {
				String cls = ((Element) all.item(i)).getAttribute("class");
				if (cls.length() == 0)
					continue;
				// The lookup key is the text after the last dot: "x.y.MeetingPreferencesPage"
				// gives "MeetingPreferencesPage". A name with no dot is used whole, because
				// lastIndexOf returns -1 and the substring starts at 0.
				Class<?> kind = kinds.get(cls.substring(cls.lastIndexOf('.') + 1));
				// Loads the class without initializing it, so no static initializers of plug-in
				// classes run during the check.
				Class<?> c = Class.forName(cls, false, getClass().getClassLoader());
				// The class name is the failure message. A class missing from the table fails
				// here, because its kind is null.
				assertTrue(kind != null && kind.isAssignableFrom(c), cls);
				found++;
			}
			assertEquals(kinds.size(), found);
		}
	}
}
