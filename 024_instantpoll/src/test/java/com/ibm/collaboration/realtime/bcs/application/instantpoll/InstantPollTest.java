package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.magiccarpet.MagicCarpetService;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;

import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;

public class InstantPollTest {

	/** The pollster tallies an answer that comes back on the poll's back channel and sends the results. */
	@Test
	public void pollsterTalliesAnswersAndSendsResults() throws Exception {
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		URL bus = new URL("jar:" + MessageProcessor.class.getProtectionDomain().getCodeSource().getLocation() + "!/plugin.xml");
		registry.addContribution(bus.openStream(), ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.magiccarpet"),
				false, "mc", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new MagicCarpetService().handleServiceHubEvent(new ServiceHubEvent(1));
		final LinkedBlockingQueue<MessageEvent> sent = new LinkedBlockingQueue<MessageEvent>();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PubSubMessageSend, new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				sent.add(e);
				return true;
			}
		});

		InstantPollApplication app = new InstantPollApplication();
		InstantPollSessionData poll = new InstantPollSessionData("S1", "Lunch?", InstantPollSessionData.TYPE_MULTI_SINGLE, 60, true);
		poll.addEntry("pizza", 0);
		poll.addEntry("salad", 0);
		app.addSession("S1", poll);

		InstantPollSessionData answer = new InstantPollSessionData(poll.getPayloadXML(), false);
		answer.setResponse("salad", 1);
		MessageEvent received = new MessageEvent(new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode()
				+ "/shotgun/pollcast/backchannel/data/response"));
		received.setProperty("message", answer.getResponseXML());
		app.guiHandleMessageEvent(received);

		assertEquals(1, poll.getResponses());
		MessageEvent results = sent.poll(5, TimeUnit.SECONDS);
		assertEquals("shotgun/pollcast/backchannel/data/results", results.getProperty("topic"));
		InstantPollSessionData seen = new InstantPollSessionData(poll.getPayloadXML(), false);
		seen.handleResults((String) results.getProperty("message"));
		assertTrue(seen.getResultsXML().contains("salad"));
		assertEquals(1, seen.getResponses());
	}
}
