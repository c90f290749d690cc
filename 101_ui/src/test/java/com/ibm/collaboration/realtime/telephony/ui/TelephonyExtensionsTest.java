/*
 * Builds a private Eclipse extension registry from three sources: the magic carpet part's
 * plugin.xml, this part's plugin.xml, and an inline contribution declaring one call menu entry and
 * one call window action. The registry is installed as the default before TelephonyUIPlugin is
 * created. The tests then check that plugin lookups, the message processor and
 * CallActionDescriptor build working objects from those contributions. The static fields ranWith
 * and ranIn record what the contributed classes ran with, so a test reads them after triggering a
 * run. All three tests depend on the @BeforeAll setup and share its registry.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.magiccarpet.MagicCarpetService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionWindowDelegate;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuActionRunnable;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The telephony UI's extension points as other parts use them: call menu entries and call window
 * tool bar actions contributed through the part's plugin.xml points.
 */
public class TelephonyExtensionsTest {

	/**
	 * Shared by every test; toolBarActionsAreBuiltFromDescriptors also reads configuration
	 * elements from it directly.
	 */
	static IExtensionRegistry registry;
	/**
	 * Written only by HistoryEntry.run and by Record.run below.
	 */
	static ISelection ranWith;
	static CallWindow ranIn;

	/**
	 * The registry creates this class from its name in the inline XML, so it must be public and
	 * static with a no-argument constructor.
	 */
	public static class HistoryEntry implements CallMenuActionRunnable {
		ISelection selection;
		public void setSelection(ISelection s) { selection = s; }
		public String getLabel() { return "History"; }
		/**
		 * Copies the selection given through setSelection, letting the test compare it by
		 * identity.
		 */
		public void run() { ranWith = selection; }
	}

	/**
	 * Named as the class of the inline "rec" callAction contribution.
	 */
	public static class Record implements CallActionWindowDelegate {
		public void run(IAction action, CallWindow window) { ranIn = window; }
	}

	@BeforeAll
	static void registry() throws Exception {
		// The same object is both the registry's master token and the key that authorises each
		// addContribution call below.
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		// Serves as the prefix of this part's extension point IDs and as its contributor name.
		String T = "com.ibm.collaboration.realtime.telephony.ui";
		// The call menu entry is enabled. The tool bar action has type video, a dropdown style,
		// shows for multi, uses tool bar path video and requires the video capability; the
		// assertions in toolBarActionsAreBuiltFromDescriptors check these values.
		String test = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"" + T + ".callMenuAction\"><callMenuAction id=\"h\" displayName=\"Hist\" enabled=\"true\" class=\"" + HistoryEntry.class.getName() + "\"/></extension>"
				+ "<extension point=\"" + T + ".callAction\"><callAction id=\"rec\" displayName=\"Record\" type=\"video\" style=\"dropdown\" showsFor=\"multi\" path=\"video\" requiredCapabilities=\"video\" class=\"" + Record.class.getName() + "\"/></extension>"
				+ "</plugin>";
		// Both file paths are relative, so the tests must run with the 101_ui module as the
		// working directory.
		registry.addContribution(new FileInputStream("../058_magiccarpet/src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.magiccarpet"), false, "mc", null, token);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor(T), false, T, null, token);
		registry.addContribution(new ByteArrayInputStream(test.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// From here on, code that reads extensions through the default registry sees these three
		// contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Tests afterwards reach this instance through TelephonyUIPlugin.getDefault().
		new TelephonyUIPlugin();
	}

	@Test
	void callMenuEntriesComeFromTheExtensionPoint() {
		// Only the inline History entry is expected for the type "call".
		CallMenuAction[] actions = TelephonyUIPlugin.getDefault().getCallMenuActions("call");
		assertEquals(1, actions.length);
		assertEquals("History", actions[0].getLabel());
		assertTrue(actions[0].isEnabled());
		ISelection sel = new StructuredSelection("call-1");
		actions[0].getRunnable().setSelection(sel);
		actions[0].getRunnable().run();
		// assertSame checks that the runnable kept the very selection object it was given, not a
		// copy.
		assertSame(sel, ranWith);
		// An empty type yields null rather than an empty array.
		assertNull(TelephonyUIPlugin.getDefault().getCallMenuActions(""));
	}

	/** The web API's calls (call, voicecall, call?number=) post the request to open a call. */
	@Test
	void callRequestsReachTheEventHandler() {
		// Handling a service hub event on a fresh MagicCarpetService registers the message
		// listeners that are looked up next.
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		MessageEventListenerInf[] listeners = MessageProcessor.getInstance().getListenersForEvent(MessageEventConstants.ImVoiceConnectionOpen);
		assertNotNull(listeners);
		boolean found = false;
		// With |=, found stays true once any listener is an EventHandler.
		for (MessageEventListenerInf l : listeners)
			found |= l instanceof EventHandler;
		assertTrue(found);
	}

	@Test
	void toolBarActionsAreBuiltFromDescriptors() {
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.ibm.collaboration.realtime.telephony.ui.callAction");
		IConfigurationElement rec = null;
		int own = 0;
		// Splits the callAction elements into the inline "rec" element and all the others, which
		// come from this part's own plugin.xml.
		for (IConfigurationElement e : elements) {
			if ("rec".equals(e.getAttribute("id"))) rec = e;
			else own++;
		}
		assertTrue(own >= 10, "the call window's own tools are contributed");
		// The descriptor is given the contributor name "test", matching the inline contribution.
		CallActionDescriptor descriptor = new CallActionDescriptor("test", rec);
		assertEquals(CallAction.VIDEO_ACTION, descriptor.getButtonType());
		CallAction action = descriptor.getAction();
		assertEquals(IAction.AS_DROP_DOWN_MENU, action.getStyle());
		assertEquals(CallAction.ENABLES_MULTI, action.getShowsFor());
		assertEquals("video", action.getToolbarPath());
		// With no window to ask, the action reports it cannot meet its required video capability.
		assertFalse(action.isCapable(null));
		action.run();
		// Run with no window, the action does not reach Record, so ranIn is still null.
		assertNull(ranIn);
	}
}
