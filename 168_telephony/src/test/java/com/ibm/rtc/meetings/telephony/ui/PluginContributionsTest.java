/*
 * Loads the plugin.xml of this module and three others into a private extension registry, each
 * under its own contributor id. It checks this plug-in's contributions: the meeting call options,
 * the room settings tab, the conference settings manager built by telephony core, and the call
 * window's toolbar action. Paths are relative to the module directory, so the tests depend on the
 * working directory.
 */
package com.ibm.rtc.meetings.telephony.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.telephony.impl.provider.ProviderFactoryInternal;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.rtc.meetings.telephony.conference.MeetingConferenceSettingsManagerImpl;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.MeetingCallOption;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.MeetingCallOptionDescriptor;
import com.ibm.rtc.meetings.telephony.ui.call.ui.actions.ToolBarInstantMeeting;
import com.ibm.rtc.meetings.telephony.ui.dialogs.RoomAudioVideoEditDlgContribution;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;

import java.io.FileInputStream;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PluginContributionsTest {

	private static IExtensionRegistry registry;

	@BeforeAll
	static void loadPluginXmls() throws Exception {
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		add(token, "../006_realtime/src/main/resources/plugin.xml", "com.ibm.collaboration.realtime.telephony.core");
		add(token, "../152_meetings/src/main/resources/plugin.xml", "com.ibm.rtc.meetings.ui");
		add(token, "../101_ui/src/main/resources/plugin.xml", "com.ibm.collaboration.realtime.telephony.ui");
		add(token, "src/main/resources/plugin.xml", Activator.PLUGIN_ID);
		// Made the default registry for code that looks it up rather than taking it as an
		// argument.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
	}

	/**
	 * The contributor id becomes the namespace that qualifies each file's extension point ids, and
	 * it is what getContributor().getName() reports.
	 */
	private static void add(Object token, String file, String id) throws Exception {
		registry.addContribution(new FileInputStream(file), ContributorFactorySimple.createContributor(id), false, id, null, token);
	}

	@Test
	void meetingCallOptionsBecomeCheckBoxActions() {
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(Activator.PLUGIN_ID, "meetingCallOption");
		// This plug-in contributes exactly three call options; each must build an action whose id
		// matches its element, with the class attribute as the failure message.
		assertEquals(3, elements.length);
		for (IConfigurationElement element : elements) {
			MeetingCallOption option = new MeetingCallOptionDescriptor(Activator.PLUGIN_ID, element).getAction();
			assertNotNull(option, element.getAttribute("class"));
			assertEquals(element.getAttribute("id"), option.getId());
		}
	}

	@Test
	void roomSettingsDialogTabsIncludeTheAudioVideoTab() throws Exception {
		// Only the type is checked: making the tab needs the running meetings plug-in.
		IConfigurationElement tab = null;
		// Of the edit dialog contributions, only those from this plug-in count, and the last one
		// found is kept.
		for (IConfigurationElement element : registry.getConfigurationElementsFor("com.ibm.rtc.meetings.ui.editDialogContribution")) {
			if (Activator.PLUGIN_ID.equals(element.getContributor().getName())) {
				tab = element;
			}
		}
		assertEquals(RoomAudioVideoEditDlgContribution.ID, tab.getAttribute("class"));
		// Class.forName loads and initialises the class without making an instance.
		assertTrue(ITabbedDialogContribution.class.isAssignableFrom(Class.forName(tab.getAttribute("class"))));
	}

	@Test
	void telephonyCoreMakesTheMeetingConferenceSettingsManager() throws Exception {
		assertTrue(ProviderFactoryInternal.getInstanceInternal().getMeetingConferenceSettingsManager()
				instanceof MeetingConferenceSettingsManagerImpl);
	}

	@Test
	void callWindowsToolsOfferToTurnTheCallIntoAMeeting() {
		CallAction action = null;
		// Keeps the last call action from this plug-in; if there is none, action stays null and
		// the instanceof check below fails.
		for (IConfigurationElement element : registry.getConfigurationElementsFor("com.ibm.collaboration.realtime.telephony.ui.callAction")) {
			if (Activator.PLUGIN_ID.equals(element.getContributor().getName())) {
				action = new CallActionDescriptor(Activator.PLUGIN_ID, element).getAction();
			}
		}
		assertTrue(action instanceof ToolBarInstantMeeting);
		assertEquals("extras", action.getToolbarPath());
	}
}
