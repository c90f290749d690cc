/*
 * Drives MessageHandlerAdapter with a handler that has one typed overload and a default method,
 * and checks where each event lands. A known code becomes its message class, wrapping the very
 * same event. A known class with no overload in the handler falls to the default method, and an
 * unknown code reaches the default method as a plain Message. The second test builds the
 * configuration element from dynamic proxies, so the declared handler class cannot be loaded.
 */
package com.ibm.collaboration.realtime.messages;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.messages.im.ImTextReceivedMessage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;

/**
 * A bus event reaches the handleMessage overload of its message type; other events reach
 * handleDefaultMessage.
 */
class MessageDispatchTest
{
	/**
	 * Records what arrives through the typed overload separately from what arrives through the
	 * default method.
	 */
	static class ChatHandler extends DefaultMessageHandler
	{
		final List<Message> typed = new ArrayList<Message>(), other = new ArrayList<Message>();

		public void handleMessage(ImTextReceivedMessage msg)
		{
			typed.add(msg);
		}

		public void handleDefaultMessage(Message msg)
		{
			other.add(msg);
		}
	}

	@Test
	void busEventIsDispatchedToTheTypedOverload()
	{
		ChatHandler handler = new ChatHandler();
		MessageHandlerAdapter adapter = new MessageHandlerAdapter(handler);

		MessageEvent im = new MessageEvent(ImTextReceivedMessage.MESSAGE_EVENT_CODE);
		im.setProperty("text", "hello");
		assertTrue(adapter.handleMessageEvent(im));
		assertEquals(1, handler.typed.size());
		assertTrue(handler.typed.get(0) instanceof ImTextReceivedMessage);
		assertSame(im, handler.typed.get(0).getMessageEvent());

		// The shutdown message has its own class but no overload here, so it reaches
		// handleDefaultMessage still typed as ShutdownCommandMessage.
		adapter.handleMessageEvent(new MessageEvent(ShutdownCommandMessage.MESSAGE_EVENT_CODE));
		adapter.handleMessageEvent(new MessageEvent(new MessageEventCode("/no/such/code")));
		assertEquals(2, handler.other.size());
		assertTrue(handler.other.get(0) instanceof ShutdownCommandMessage);
		assertEquals(Message.class, handler.other.get(1).getClass());

		// Only the codes of overloads the handler declares itself are reported.
		assertArrayEquals(new MessageEventCode[] { ImTextReceivedMessage.MESSAGE_EVENT_CODE },
			DefaultMessageHandler.getHandledMessageEventCodes(handler));
	}

	/** A declared handler whose class cannot be created leaves the event to the other listeners. */
	@Test
	void proxyWithoutItsHandlerLeavesTheEvent()
	{
		// Every call on this extension, including the namespace lookup, returns the same string.
		Object extension = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IExtension.class }, (p, m, a) -> "com.example.missing");
		IConfigurationElement element = (IConfigurationElement) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IConfigurationElement.class }, (p, m, a) -> {
				switch (m.getName())
				{
				case "getAttribute": return "com.example.missing.Handler";
				case "getDeclaringExtension": return extension;
				case "getChildren": return new IConfigurationElement[0];
				// Any call other than the three above fails with CoreException.
				default: throw new CoreException(Status.CANCEL_STATUS);
				}
			});
		assertFalse(new MessageHandlerProxy(element).handleMessageEvent(new MessageEvent(ImTextReceivedMessage.MESSAGE_EVENT_CODE)));
	}
}
