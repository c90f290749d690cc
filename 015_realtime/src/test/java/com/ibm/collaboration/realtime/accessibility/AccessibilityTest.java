/*
 * Tests the accessibility plug-in in two ways. First, a sign-in message handled by
 * AccMessageHandler turns on TranscriptWriter's accessible rows only once the plug-in's preference
 * asks for them. Second, the plug-in's plugin.xml contributes its preference page, message
 * handler, window listener and browser listener to their extension points. The handler changes
 * static state of TranscriptWriter, so its strings are reloaded after every test to keep later
 * tests unaffected.
 */
package com.ibm.collaboration.realtime.accessibility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The accessible transcript, switched on at sign-in when the preference asks for it. */
class AccessibilityTest {

	/**
	 * A new in-memory store for each test instance, so the preference starts unset and reads false
	 * until the first test sets it.
	 */
	private final IPreferenceStore store = new PreferenceStore();

	@AfterEach
	void restoreTranscript() {
		// Rebinds TranscriptWriter's strings from its default transcript bundle, so text switched
		// in by a test does not carry over to the next one.
		TranscriptWriter.initializeMessages("com.ibm.collaboration.realtime.chatwindow.template.transcript", TranscriptWriter.class);
	}

	/**
	 * Constructs an Activator whose getPreferenceStore answers with the test's store; the instance
	 * itself is not kept here.
	 */
	private void startPlugin() {
		new Activator() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
	}

	@Test
	void signInAppliesAccessibleTranscriptOnlyWhenChosen() {
		startPlugin();
		AccMessageHandler handler = new AccMessageHandler();
		handler.handleMessageEvent(new MessageEvent(MessageEventConstants.ImConnected));
		String row = TranscriptWriter.getMessage("Ann", "Ann", "hi", false, "10:00", false, true, null, false, null, null);
		assertFalse(row.contains("Ann"), "continuation rows hide the name by default");

		// With the preference on, a new handler receiving a second sign-in switches to the
		// accessible transcript: the same continuation row now names the speaker and can take
		// keyboard focus through tabindex 0.
		store.setValue(Activator.PREF_USE_ACC, true);
		handler = new AccMessageHandler();
		handler.handleMessageEvent(new MessageEvent(MessageEventConstants.ImConnected));
		row = TranscriptWriter.getMessage("Ann", "Ann", "hi", false, "10:00", false, true, null, false, null, null);
		assertTrue(row.contains("Ann says:"), row);
		assertTrue(row.contains("tabindex=\"0\""), row);
		// accEnabled is a String field, so it is compared with the text "true".
		assertEquals("true", TranscriptWriter.accEnabled);
	}

	@Test
	void pluginXmlRegistersPageHandlersAndBrowserListener() throws Exception {
		Object token = new Object();
		// A standalone registry without storage; the same token has to be passed to every
		// addContribution call, since contributions need the registry's token.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Declares the four extension points under a host contributor, because the registry only
		// returns extensions for points it knows.
		String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin><extension-point id=\"org.eclipse.ui.preferencePages\" name=\"p\"/>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener\" name=\"m\"/>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.messages.MessageHandlerListener\" name=\"h\"/>"
				+ "<extension-point id=\"com.ibm.collaboration.realtime.browser.BrowserEventListener\" name=\"b\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("host"), false, null, null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, null, null, token);
		// Each triple holds an extension point, the attribute that carries the class name, and the
		// expected class; the window listener is named through handler rather than class.
		for (String[] p : new String[][] { { "org.eclipse.ui.preferencePages", "class", AccPrefsPage.class.getName() },
				{ "com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener", "class", AccMessageHandler.class.getName() },
				{ "com.ibm.collaboration.realtime.messages.MessageHandlerListener", "handler", WindowListener.class.getName() },
				{ "com.ibm.collaboration.realtime.browser.BrowserEventListener", "class", BrowserKeyListener.class.getName() } }) {
			IConfigurationElement[] els = registry.getConfigurationElementsFor(p[0]);
			assertTrue(Arrays.stream(els).anyMatch(e -> p[2].equals(e.getAttribute(p[1]))), p[0]);
			// Also checks that the named class loads; the one-argument Class.forName initializes
			// it as well.
			Class.forName(p[2]);
		}
	}
}
