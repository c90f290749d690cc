/*
 * Four independent tests of livetext pieces: transcript markup by LiveTextBridge, name pickup by a
 * person action, the popup menu contribution in plugin.actions.xml, and the map from perspective
 * to group kept by SwitcherWindowHelper.
 */
package com.ibm.collaboration.realtime.livetext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.collaboration.realtime.livetext.actions.LiveTextPersonActionDelegate;
import com.ibm.collaboration.realtime.livetext.switcherservice.SwitcherWindowHelper;
import com.ibm.rcp.content.IDocumentContent;
import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.junit.jupiter.api.Test;

class LiveTextTest {

	/** Marking up a transcript: each message's text and each summary block go through the annotator, names marked up. */
	@Test
	void annotateKeepsTranscriptMarkup() {
		LiveTextBridge bridge = new LiveTextBridge();
		// A message paragraph with a timestamp span, followed by a summary block whose heading
		// holds only a first name.
		String transcript = "<p class=\"message\">call Jane Sample<span class=\"system\">&#160;10:01</span></p>"
				+ "<div class=\"messageBlock\"><h4>Jane</h4><p>see you</p></div>";
		// Only the full name in the message text is wrapped in an lt-person span, and the lone
		// "Jane" in the heading and the timestamp markup must come back unchanged.
		assertEquals(transcript.replace("Jane Sample", "<span class=\"lt-person\">Jane Sample</span>"), bridge.annotateText(transcript));
		assertEquals("", bridge.annotateText(""));
		// Markup with no name in it is returned exactly as given.
		assertEquals("<b>x</b>", bridge.annotateHTML("<b>x</b>"));
	}

	/** A person action takes the recognised name from the selected content. */
	@Test
	void personActionReadsSelectedName() {
		// Running the action is not tested, so its body is left empty.
		LiveTextPersonActionDelegate action = new LiveTextPersonActionDelegate() {
			public void runLiveTextPersonAction() {
			}
		};
		final Properties props = new Properties();
		props.setProperty("person.name", "Jane Sample");
		// The selected content supplies its recognised name through the "person.name" property.
		IDocumentContent content = () -> props;
		action.selectionChanged(null, new StructuredSelection(content));
		assertEquals("Jane Sample", action.getPersonName());
		// An empty selection leaves the last name in place rather than clearing it, and getPerson
		// still yields null.
		action.selectionChanged(null, StructuredSelection.EMPTY);
		assertEquals("Jane Sample", action.getPersonName());
		assertNull(action.getPerson());
	}

	/** The menus Startup adds at login carry the id it removes at logout. */
	@Test
	void personActionsContributionHasStartupId() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new java.io.ByteArrayInputStream(
				"<plugin><extension-point id=\"popupMenus\" name=\"p\"/></plugin>".getBytes()),
				ContributorFactorySimple.createContributor("org.eclipse.ui"), false, "ui", null, token);
		// The path is relative, so the test must run from the module directory.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.actions.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "livetext", null, token);
		// The popup menu extension must be found under this exact id, so changing the id in
		// plugin.actions.xml alone breaks this lookup.
		assertNotNull(registry.getExtension("org.eclipse.ui.popupMenus", "com.ibm.collaboration.realtime.livetext.person.actions"));
	}

	/** The switcher keeps each cloned perspective's group; a request without parameters is refused. */
	@Test
	void switcherKeepsGroupOfPerspective() {
		IPerspectiveDescriptor desc = (IPerspectiveDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IPerspectiveDescriptor.class },
				(p, m, a) -> "getId".equals(m.getName()) ? "clone.1" : null);
		SwitcherGroupInfo group = new SwitcherGroupInfo();
		// getInstance returns shared state, so the perspective added here is removed again before
		// the test ends.
		SwitcherWindowHelper helper = SwitcherWindowHelper.getInstance();
		helper.addPerspective(desc, group);
		assertSame(group, helper.getGroupInfo(desc));
		helper.removePerspective(desc);
		assertNull(helper.getGroupInfo(desc));
		assertThrows(IllegalArgumentException.class, () -> helper.show(null));
	}
}
