package com.ibm.collaboration.realtime.chatwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class ImChatWindowHandlerTest {

	static Person person(String contactId, String name) {
		return (Person) Proxy.newProxyInstance(Person.class.getClassLoader(), new Class[] { Person.class },
				(proxy, m, args) -> {
					switch (m.getName()) {
					case "getContactId": return contactId;
					case "getDisplayName": return name;
					case "getCommunityId": return "community";
					case "hashCode": return contactId.hashCode();
					case "equals": return proxy == args[0];
					default: return null;
					}
				});
	}

	/**
	 * The event bus the chat windows post to, started once, on a registry of the part's plug-in.xml
	 * and two contributed chat actions.
	 */
	static synchronized void startBus() throws Exception {
		if (MessageProcessor.isStarted()) {
			return;
		}
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.chat.logging"), false, "chat", null, token);
		String actions = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension point=\"com.ibm.collaboration.realtime.chatwindow.chatAction\">"
				+ "<chatAction id=\"rec\" displayName=\"Record\" class=\"" + ChatWindowExtensionsTest.Record.class.getName() + "\"/>"
				+ "<chatAction id=\"grp\" displayName=\"Group\" showsFor=\"multi\" class=\"" + ChatWindowExtensionsTest.GroupOnly.class.getName() + "\"/>"
				+ "</extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(actions.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		new MessageProcessor().start();
	}

	@Test
	void chatSendsToAndReceivesFromTheAdaptersConversation() throws Exception {
		Display display = Display.getDefault();
		startBus();
		BlockingQueue<MessageEvent> sent = new LinkedBlockingQueue<MessageEvent>();
		MessageEventAdapter bus = new MessageEventAdapter() {
			public boolean handleMessageEvent(MessageEvent e) {
				return sent.add(e);
			}
		};
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImTextSend, bus);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImTextConnectionClose, bus);
		ImChatController controller = ImChatPlugin.getDefault().getImChatController();
		ImChatWindowHandler handler = controller.openChatWindow(display, "conv1", "community",
				new ChatWindowPartner(person("me", "Me")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("bob", "Bob")) });
		assertSame(handler, ImChatPlugin.getChatWindow("conv1"));
		assertSame(handler, controller.findChatWindow("community", "bob"));

		handler.getSendArea().setText("hello");
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		handler.getSendArea().notifyListeners(ST.VerifyKey, enter);
		MessageEvent send = sent.poll(5, TimeUnit.SECONDS);
		assertEquals("conv1", send.getProperty("conversationID"));
		assertEquals("bob", send.getProperty("partnerID"));
		assertEquals("hello", send.getProperty("text"));
		assertEquals("", handler.getSendArea().getText());

		MessageEvent received = new MessageEvent(MessageEventConstants.ImTextReceived);
		received.setProperty("conversationID", "conv1");
		received.setProperty("text", "hi <there>");
		new ChatWindowEventHandler().guiHandleMessageEvent(received);
		assertEquals("Me: hello\n: hi <there>", handler.getTranscriptArea().getText());
		assertTrue(handler.getTranscriptArea().getContents().contains("hi &lt;there&gt;"));

		handler.close();
		assertNull(ImChatPlugin.getChatWindow("conv1"));
		assertTrue(sent.poll(5, TimeUnit.SECONDS).matches(MessageEventConstants.ImTextConnectionClose));
	}
}
