package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.messages.strings.LogMessages;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Turns a bus MessageEvent into the typed Message for its event code, so that the message can be
 * dispatched to the matching handleMessage overload. The known types are the parameter types of
 * MessageHandler; message classes that other plug-ins name in the MessageHandlerListener
 * extensions are added by addExtensionMessages. An unknown code gives a plain Message, which goes
 * to handleDefaultMessage.
 */
public class MessageFactory
{
	private static final Logger logger = Logger.getLogger(MessageFactory.class.getPackage().getName());

	/** Event code string to the (MessageEvent) constructor of its message class. */
	private static final Map<String, Constructor<? extends Message>> messages = new ConcurrentHashMap<String, Constructor<? extends Message>>();

	static
	{
		for (Method method : MessageHandler.class.getMethods())
		{
			Class<?>[] params = method.getParameterTypes();
			if (params.length == 1 && Message.class.isAssignableFrom(params[0]) && params[0] != Message.class)
				addMessage(params[0]);
		}
	}

	/**
	 * Adds the message classes named by the messageHandlerProxy and messageHandlerCallbackProxy
	 * elements of the MessageHandlerListener extensions, loaded from their declaring bundles.
	 */
	public static void addExtensionMessages()
	{
		IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(MessagesPlugin.PLUGIN_ID, "MessageHandlerListener"); //$NON-NLS-1$
		if (extPoint == null)
			return;
		for (IConfigurationElement element : extPoint.getConfigurationElements())
		{
			for (IConfigurationElement child : element.getChildren())
			{
				String className = child.getAttribute("class"); //$NON-NLS-1$
				if (className == null || isKnown(className))
					continue;
				try
				{
					Bundle bundle = Platform.getBundle(element.getDeclaringExtension().getNamespaceIdentifier());
					addMessage(bundle != null ? bundle.loadClass(className) : Class.forName(className));
				}
				catch (Throwable t)
				{
					logger.log(Level.INFO, NLS.bind(LogMessages.MessageFactory_1, className), t);
				}
			}
		}
	}

	/**
	 * Returns the typed message for the event's code, wrapping the same event.
	 */
	public static Message getMessage(MessageEvent event)
	{
		String code = event.getMessageEventCodeString();
		Constructor<? extends Message> ctor = code != null ? messages.get(code) : null;
		if (ctor != null)
		{
			try
			{
				return ctor.newInstance(event);
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, NLS.bind(LogMessages.MessageFactory_2, code), e);
			}
		}
		return new Message(event);
	}

	private static boolean isKnown(String className)
	{
		for (Constructor<? extends Message> ctor : messages.values())
			if (ctor.getDeclaringClass().getName().equals(className))
				return true;
		return false;
	}

	private static void addMessage(Class<?> messageClass)
	{
		MessageEventCode code = DefaultMessageHandler.getMessageEventCode(messageClass);
		if (code == null)
			return;
		try
		{
			messages.put(code.getCode(), messageClass.asSubclass(Message.class).getConstructor(MessageEvent.class));
		}
		catch (NoSuchMethodException e)
		{
			logger.log(Level.FINE, NLS.bind(LogMessages.MessageFactory_1, messageClass.getName()), e);
		}
	}
}
