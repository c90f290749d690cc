/*
 * Checks that sending files to a contact first posts a text-connection open event, and that
 * answering that open with a success puts the chosen files into that conversation only once.
 * listen registers a listener per event code that copies each event into a queue, and the test
 * polls those queues with timeouts. The contact is a dynamic proxy whose getters supply the ids
 * that the success event repeats.
 */
package com.ibm.collaboration.realtime.filetransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.MultiFilesEmbeddable;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

/**
 * Send file... on a contact opens a chat with the partner; once it is open, the chosen files are
 * put into the chat window (as its own Send File puts them).
 */
class SendFileFromContactListTest {

	/**
	 * Returns a queue that collects every event of the code posted after this call, so it must run
	 * before the action that posts the event.
	 */
	private static LinkedBlockingQueue<MessageEvent> listen(MessageEventCode code) {
		LinkedBlockingQueue<MessageEvent> events = new LinkedBlockingQueue<MessageEvent>();
		MessageProcessor.getInstance().registerEventListener(code, new MessageEventListenerInf() {
			public void processEvent(MessageEvent event) {
				events.add(event);
			}

			public boolean canBeConsumed() {
				return false;
			}
		});
		return events;
	}

	@Test
	void theChosenFilesGoIntoTheChatOnceItIsOpen() throws Exception {
		FileTransferTest.bus();
		LinkedBlockingQueue<MessageEvent> opens = listen(MessageEventConstants.ImTextConnectionOpen);
		LinkedBlockingQueue<MessageEvent> embeds = listen(ImChatPlugin.EmbedObject);
		// The proxy gives getStatus 1, getCommunityId "community", other String getters "bob", and
		// any other method null; a method with a primitive return type other than getStatus would
		// fail, because null cannot be unboxed.
		Person bob = (Person) Proxy.newProxyInstance(PersonInternal.class.getClassLoader(), new Class<?>[] { PersonInternal.class },
				(p, m, a) -> m.getName().equals("getStatus") ? 1 : m.getName().equals("getCommunityId") ? "community"
						: m.getName().startsWith("get") && m.getReturnType() == String.class ? "bob" : null);
		File file = File.createTempFile("report", ".txt");
		file.deleteOnExit();

		FiletransferPlugin.createConversationForSendFile(bob, new File[] { file }, false);

		// the real-time adapter opens the conversation and answers with the open's properties
		MessageEvent open = opens.poll(10, TimeUnit.SECONDS);
		assertNotNull(open);
		// The community and partner ids match what the proxy returns for bob, and "conv-1" is the
		// id the embed event must carry.
		MessageEventContext success = new MessageEventContext(MessageEventConstants.ImTextConnectionOpenSuccess);
		success.setCommunityId("community");
		success.setConversationID("conv-1");
		success.setPartnerId("bob");
		success.setPartnerUID("bob");
		MessageEventUtil.postMessageEventWithLeftovers(success, open);

		MessageEvent embed = embeds.poll(10, TimeUnit.SECONDS);
		assertNotNull(embed, "the files are put into the chat");
		assertEquals("conv-1", embed.getProperty("conversationID"));
		List<?> embeddables = (List<?>) embed.getProperty("embeddable");
		// The list holds the temp file's embeddable first and a MultiFilesEmbeddable second.
		assertEquals(file.getName(), ((FileEmbeddable) embeddables.get(0)).getFileName());
		assertTrue(embeddables.get(1) instanceof MultiFilesEmbeddable);

		// a later open of the same chat puts nothing in again
		MessageEventUtil.postMessageEventWithLeftovers(success, open);
		assertEquals(null, embeds.poll(2, TimeUnit.SECONDS));
	}
}
