/*
 * Starts the event bus the way the program does and checks delivery through it. A private
 * extension registry is built from the bus plug-in's own plugin.xml plus a test contribution with
 * two recording listeners and one pre-processing callback, and it is made the default registry.
 * Then the hub's start-up event is handed to MagicCarpetService once for the whole class. The
 * tests post events through the shared MessageProcessor singleton and read what the listeners
 * wrote into one shared list, so every test sees entries left by the others.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;

/**
 * The event bus as the program starts it: on the service hub's start-up event MagicCarpetService
 * starts the message processor, which loads the listeners and callbacks contributed to the bus's
 * points.
 */
public class MagicCarpetTest
{
	/**
	 * A copy-on-write list, so listeners can add entries while the test thread reads them, without
	 * locking. Each test checks only its own event codes, so the tests don't depend on the order
	 * they run in.
	 */
	static final List<String> handled = new CopyOnWriteArrayList<String>();

	public static class Recorder extends MessageEventAdapter
	{
		public boolean handleMessageEvent(MessageEvent e)
		{
			// Entries look like "Recorder:test/ping" or "Guarded:test/guarded", and the simple
			// class name tells the two listeners apart.
			handled.add(getClass().getSimpleName() + ":" + e.getMessageEventCodeString());
			return true;
		}

		public boolean canBeConsumed()
		{
			return true;
		}
	}

	public static class Guarded extends Recorder
	{
	}

	public static class Blocker extends MessageEventPreCallback
	{
		public boolean beforeProcessing(MessageEvent event)
		{
			// Vetoes only events whose allow property is "no". The filter below limits this
			// callback to test/ping events, so guarded events are never vetoed.
			return !"no".equals(event.getProperty("allow"));
		}

		public MessageEvent[] getMessageEventFilter()
		{
			return new MessageEvent[] { new MessageEvent(new MessageEventCode("test/ping")) };
		}

		public String getSource()
		{
			return "test";
		}
	}

	@BeforeAll
	static void start() throws Exception
	{
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String listeners = "<?xml version=\"1.0\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener\">"
				+ "<magicCarpetListener id=\"rec\" class=\"" + Recorder.class.getName() + "\">"
				+ "<messageEvent code=\"test/ping\"/></magicCarpetListener>"
				+ "<magicCarpetListener id=\"guarded\" useProxy=\"true\" class=\"" + Guarded.class.getName() + "\">"
				+ "<condition id=\"enabled\"><systemTest property=\"magiccarpet.test\" value=\"on\"/></condition>"
				+ "<messageEvent code=\"test/guarded\"/></magicCarpetListener>"
				+ "<magicCarpetEventCallback class=\"" + Blocker.class.getName() + "\"/>"
				+ "</extension></plugin>";
		// The bus plug-in's own manifest is contributed under its plug-in id, so its extension
		// points exist for the test contribution that follows.
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.magiccarpet"), false, "mc", null, token);
		registry.addContribution(new ByteArrayInputStream(listeners.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Registry lookups through RegistryFactory now return this registry, which is where the
		// bus finds the contributions above.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// the hub's "initialized" event, as the hub sends it to the service it loaded on start-up
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
	}

	private static void post(String code, String allow)
	{
		MessageEvent event = new MessageEvent(new MessageEventCode(code));
		if (allow != null)
			event.setProperty("allow", allow);
		// Posts the event and waits up to 5 s for it. The test fails if postMessageEvent reports
		// false.
		assertTrue(MessageProcessor.getInstance().postMessageEvent(event, true, 5));
	}

	@Test
	void busStartsWithTheHubAndDeliversToListeners()
	{
		assertTrue(MessageProcessor.isStarted());
		post("test/ping", null);
		long start = System.currentTimeMillis();
		post("test/ping", "no");
		// a vetoed event releases the waiting poster at once, not at the 5 s timeout
		assertTrue(System.currentTimeMillis() - start < 3000);
		// Exactly one entry: the first ping was delivered, and the vetoed one never reached the
		// recorder.
		assertEquals(1, handled.stream().filter(s -> s.equals("Recorder:test/ping")).count());
	}

	@Test
	void guiAdapterOnTheDisplayThreadHandlesAtOnce()
	{
		final List<String> seen = new CopyOnWriteArrayList<String>();
		MessageEventGuiAdapter adapter = new MessageEventGuiAdapter() {
			public void guiHandleMessageEvent(MessageEvent e)
			{
				seen.add(e.getMessageEventCodeString());
			}
		};
		// Creates the default display on the test thread, which makes this the display thread. The
		// check right after the call relies on the GUI handler having already run.
		Display.getDefault();
		long start = System.currentTimeMillis();
		adapter.handleMessageEvent(new MessageEvent(new MessageEventCode("test/gui")));
		assertEquals(List.of("test/gui"), seen);
		assertTrue(System.currentTimeMillis() - start < 3000);
	}

	@Test
	void proxiedListenerRunsOnlyWhenItsConditionIsMet()
	{
		// The guarded listener's condition reads this system property. It is off for the first
		// post and on for the second, so the test relies on the condition being checked again for
		// each event.
		System.setProperty("magiccarpet.test", "off");
		post("test/guarded", null);
		assertFalse(handled.contains("Guarded:test/guarded"));
		System.setProperty("magiccarpet.test", "on");
		post("test/guarded", null);
		assertTrue(handled.contains("Guarded:test/guarded"));
	}
}
