/*
 * Loads this plug-in's plugin.xml into a new Eclipse extension registry and checks what two of its
 * extension points provide. The first test installs that registry as the process-wide default if
 * none is set yet, so the extension point processor can read the edit dialog tabs from it. The
 * second test reads the global toolbar actions straight from its own registry and builds each
 * presentation contribution the way the room tool bar does.
 */
package com.ibm.rtc.meetings.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.ui.actions.EditRoomSettingsAction;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;

import java.io.FileInputStream;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

class ExtensionPointProcessorTest {

	@Test
	void roomSettingsDialogGetsTheBasicsTabFromThePluginXml() throws Exception {
		Object token = new Object();
		// The token given to createRegistry is the key that addContribution must be passed to
		// change this registry.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.ui"), false, "ui", null, token);
		// the room tests of this part share one registry: this part's plug-in
		if (RegistryFactory.getRegistry() == null)
			RegistryFactory.setDefaultRegistryProvider(() -> registry);

		List<ITabbedDialogContribution> tabs = ExtensionPointProcessor.getExtensionPointProcessor()
				.getExtensionsForId("com.ibm.rtc.meetings.ui.editDialogContribution");
		assertEquals(1, tabs.size());
		assertTrue(tabs.get(0) instanceof RoomBasicsEditDlgContribution);
	}

	@Test
	void roomToolsMenuOffersRoomSettings() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.ui"), false, "ui", null, token);

		// as the room's MeetingToolbar makes each contributed action of the tools drop-down
		PresentationContribution settings = null;
		for (IConfigurationElement element : registry.getConfigurationElementsFor("com.ibm.rtc.meetings.ui.globalToolbarActions")) {
			PresentationContribution pc = new PresentationContribution();
			pc.setType(PresentationContribution.TYPE_ACTION);
			pc.setLabel(element.getAttribute("displayName"));
			pc.setAlignment(element.getAttribute("alignment"));
			pc.setConfigurationElement(element);
			pc.setId(element.getAttribute("id"));
			// If several elements yield an EditRoomSettingsAction, the last one wins; if none
			// does, settings stays null and the assertions below fail.
			if (pc.getAction() instanceof EditRoomSettingsAction) {
				settings = pc;
			}
		}
		assertEquals("dropdown", settings.getAlignment());
		assertEquals("Room Settings...", settings.getAction().getText());
	}
}
