package com.ibm.rtc.meetings.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;

import java.io.FileInputStream;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

class ExtensionPointProcessorTest {

	@Test
	void roomSettingsDialogGetsTheBasicsTabFromThePluginXml() throws Exception {
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.ui"), false, "ui", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		List<ITabbedDialogContribution> tabs = ExtensionPointProcessor.getExtensionPointProcessor()
				.getExtensionsForId("com.ibm.rtc.meetings.ui.editDialogContribution");
		assertEquals(1, tabs.size());
		assertTrue(tabs.get(0) instanceof RoomBasicsEditDlgContribution);
	}
}
