package com.ibm.collaboration.realtime.chatwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatMessageListener;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.tools.chat.ChatTypingListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class ImChatWindowHandlerTest {

	/** A chat tool that keeps what is sent and lets the test deliver messages. */
	static class FakeChatTool implements ChatTool {
		final List<String> sent = new ArrayList<String>();
		final List<ChatMessageListener> listeners = new ArrayList<ChatMessageListener>();

		public void sendMessage(String text) { sent.add(text); }
		public void sendMessage(String type, String subType, byte[] msgBytes) { }
		public void startTyping() { }
		public void stopTyping() { }
		public void addChatMessageListener(ChatMessageListener l) { listeners.add(l); }
		public void removeChatMessageListener(ChatMessageListener l) { listeners.remove(l); }
		public void addChatTypingListener(ChatTypingListener l) { }
		public void removeChatTypingListener(ChatTypingListener l) { }
		public MediaInfo getMediaInfo() { return new MediaInfo("Chat"); }
		public Meeting getMeeting() { return null; }
	}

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

	@Test
	void chatWithPartnerSendsAndReceivesThroughChatTool() {
		Display display = Display.getDefault();
		ImChatController controller = ImChatPlugin.getDefault().getImChatController();
		ImChatWindowHandler handler = controller.openChatWindow(display, "conv1", "community",
				new ChatWindowPartner(person("me", "Me")),
				new ImChatWindowPartner[] { new ImChatWindowPartner(person("bob", "Bob")) });
		FakeChatTool tool = new FakeChatTool();
		handler.setChatTool(tool);
		assertSame(handler, ImChatPlugin.getChatWindow("conv1"));
		assertSame(handler, controller.findChatWindow("community", "bob"));

		handler.getSendArea().setText("hello");
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		handler.getSendArea().notifyListeners(SWT.KeyDown, enter);
		assertEquals(List.of("hello"), tool.sent);
		assertEquals("", handler.getSendArea().getText());

		tool.listeners.get(0).messageReceived(new ChatEvent(tool, "hi there",
				new MeetingParticipant(new PresentityKey("bob"), "bob", "Bob"), 0));
		while (display.readAndDispatch()) {
			// deliver the message to the window
		}
		assertEquals("Me: hello\nBob: hi there", handler.getTranscriptArea().getText());
		assertTrue(handler.getTranscriptArea().getContents().contains("hi there"));

		handler.close();
		assertNull(ImChatPlugin.getChatWindow("conv1"));
		assertTrue(tool.listeners.isEmpty());
	}
}
