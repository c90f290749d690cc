/*
 * Builds a private extension registry from the telephony UI's plugin.xml, two host points declared
 * by hand and the call history's own plugin.xml, then checks what the history contributes through
 * it.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.actions.ShowCallHistoryCallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The call history joins the client through its plugin.xml: the call menu of the telephony UI,
 * the view and menu action, the quick-find service and its phone-book point.
 */
public class CallHistoryEntryPointsTest {

	static IExtensionRegistry registry;
	static final String ID = CallHistoryActivator.PLUGIN_ID;

	@BeforeAll
	static void registry() throws Exception {
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		String ui = "com.ibm.collaboration.realtime.telephony.ui";
		// Paths are relative to the working directory, so the test must run from the call history
		// module for the sibling telephony UI module's file to be found.
		registry.addContribution(new FileInputStream("../101_ui/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(ui), false, ui, null, token);
		// the host points the part contributes to
		addPoint(token, "org.eclipse.ui", "views");
		addPoint(token, "com.ibm.collaboration.realtime.core", "services");
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(ID), false, ID, null, token);
		// Code that asks the default provider for a registry gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new TelephonyUIPlugin();
	}

	static void addPoint(Object token, String ns, String id) {
		// The id goes into the XML unescaped, so it must be a plain name; each call adds a
		// one-point plugin under namespace ns, so the point's full id is ns.id, as in
		// org.eclipse.ui.views.
		String xml = "<?xml version=\"1.0\"?><plugin><extension-point id=\"" + id + "\" name=\"" + id + "\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor(ns), false, ns, null, token);
	}

	@Test
	void callMenuOffersCallHistory() {
		CallMenuAction[] actions = TelephonyUIPlugin.getDefault().getCallMenuActions("com.ibm.collaboration.realtime.telephony.menu");
		CallMenuAction history = null;
		for (CallMenuAction a : actions)
			if (a.getRunnable() instanceof ShowCallHistoryCallMenuAction) history = a;
		assertNotNull(history);
		assertEquals("Call history", history.getLabel());
		assertTrue(history.isEnabled());
	}

	@Test
	void viewActionQuickFindAndPhoneBookPointAreDeclared() {
		assertNotNull(registry.getExtensionPoint(ID, "phoneBookIntg"));
		// Index 0 relies on the call history being the only contributor to org.eclipse.ui.views in
		// this registry.
		assertEquals("com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryView",
				registry.getConfigurationElementsFor("org.eclipse.ui.views")[0].getAttribute("class"));
		boolean quickFind = false;
		for (IConfigurationElement e : registry.getConfigurationElementsFor("com.ibm.collaboration.realtime.core.services"))
			quickFind |= e.getAttribute("impl").endsWith("ExternalNumberQuickFind");
		assertTrue(quickFind);
	}
}
