/*
 * Checks the contact-list window three ways. Opening it through ImHubWorkbenchWindowAdvisor calls
 * the credential store's doPlatformLogin exactly once. The tray menu's action set holds the
 * show-window action. Every gear action (menubarPath under "popup_main/") is a class that is not a
 * pull-down delegate, with at least one such action.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The window the client runs: it starts the platform login that opens the account store of saved
 * passwords, the tray's plug-ins list it, and its gear reaches the add-group dialog.
 */
class ContactListWindowTest {

	@Test
	void theWindowStartsThePlatformLoginOnceTheMessageProcessorRuns() throws Exception {
		// A private extension registry declares only core's services and serviceListeners points.
		// It is made the default so code asking RegistryFactory for the registry gets this one.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension-point id=\"services\" name=\"s\"/><extension-point id=\"serviceListeners\" name=\"l\"/></plugin>";
		registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false, "core", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		AtomicInteger logins = new AtomicInteger();
		// The proxy credential store counts doPlatformLogin calls. Methods with a boolean result
		// get false and others get null, because a null answer for a primitive boolean result
		// would throw NullPointerException.
		ServiceHub.registerService(ICredentialStoreMgr.SVC_TYPE, Proxy.newProxyInstance(ICredentialStoreMgr.class.getClassLoader(),
				new Class<?>[] { ICredentialStoreMgr.class }, (p, m, a) -> {
					if (m.getName().equals("doPlatformLogin"))
						logins.incrementAndGet();
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}));
		// The message processor is started before the window opens, the order the test's name
		// states.
		new MessageProcessor().start();
		// The configurer proxy answers every call with null.
		IWorkbenchWindowConfigurer configurer = (IWorkbenchWindowConfigurer) Proxy.newProxyInstance(IWorkbenchWindowConfigurer.class.getClassLoader(),
				new Class<?>[] { IWorkbenchWindowConfigurer.class }, (p, m, a) -> null);
		// after the login the window sets up the community preference pages, which needs the workbench
		assertThrows(IllegalStateException.class, new ImHubWorkbenchWindowAdvisor(configurer)::postWindowOpen);
		// The count is 1: the login ran once before the IllegalStateException ended
		// postWindowOpen.
		assertEquals(1, logins.get());
	}

	@Test
	void theTrayAndTheGearReachTheWindowAndTheAddGroupDialog() throws Exception {
		NodeList sets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("actionSet");
		// Both flags are OR-accumulated over every action of every set, so each stays false unless
		// some single action matches all of its conditions.
		boolean tray = false, addGroup = false;
		// Actions are walked set by set because the tray condition needs the enclosing set's id
		// prefix as well as the action's menubarPath and id.
		for (int i = 0; i < sets.getLength(); i++) {
			Element set = (Element) sets.item(i);
			NodeList actions = set.getElementsByTagName("action");
			for (int j = 0; j < actions.getLength(); j++) {
				Element action = (Element) actions.item(j);
				// the tray menu takes the client's action sets; its click and Installed plug-ins read "sametime/plugins"
				tray |= set.getAttribute("id").startsWith("com.ibm.collaboration.realtime")
						&& "sametime/plugins".equals(action.getAttribute("menubarPath"))
						&& "com.ibm.collaboration.realtime.imhub.actions.ShowWindowAction".equals(action.getAttribute("id"));
				// the gear's Contacts menu is built from "popup_main/contact/..."
				addGroup |= action.getAttribute("menubarPath").startsWith("popup_main/contact/")
						&& "com.ibm.collaboration.realtime.imhub.actions.AddSubGroupAction".equals(action.getAttribute("class"));
			}
		}
		assertTrue(tray, "the contact list window is no tray plug-in");
		assertTrue(addGroup, "the gear has no Add group");
	}

	@Test
	void theGearsContactsMenuHoldsNoPullDownThatItWouldRunAsAPushItem() throws Exception {
		// getElementsByTagName collects actions from the whole document, not only from inside
		// action sets.
		NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/resources/plugin.xml")).getElementsByTagName("action");
		int gear = 0;
		for (int i = 0; i < actions.getLength(); i++) {
			Element action = (Element) actions.item(i);
			// Only gear entries are checked; all other actions are skipped without counting.
			if (!action.getAttribute("menubarPath").startsWith("popup_main/"))
				continue;
			// Class.forName must find each gear action's class on the test classpath. A missing
			// class fails the test with ClassNotFoundException rather than the assertion message.
			gear++;
			// the gear wraps each delegate as a push item and runs it: a pull-down delegate's run does nothing
			assertTrue(!org.eclipse.ui.IWorkbenchWindowPulldownDelegate.class.isAssignableFrom(Class.forName(action.getAttribute("class"))),
					action.getAttribute("label") + " does nothing in the gear");
		}
		// This stops the check from passing with nothing checked when plugin.xml has no gear
		// actions.
		assertTrue(gear > 0);
	}
}
