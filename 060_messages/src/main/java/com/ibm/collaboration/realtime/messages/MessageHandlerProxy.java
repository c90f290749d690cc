package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventHandlerProxy;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * This class provides the common infrastructure for handling message events delivered to the plugins. Individual
 * handlers are installed into instances of this class to provide the precise operations for a specific message type.
 * The proxy registers for the message event codes of the message classes declared in the extension configuration and
 * loads the declared target handler lazily, on the first message it receives.
 */
public class MessageHandlerProxy extends MessageEventAdapter {

	/** Logger named after the package of MessageEventHandlerProxy */
	private static final Logger logger = Logger.getLogger(MessageEventHandlerProxy.class.getPackage()
			.getName());

	/** The eventual target message handler, which is acquired from the extension point config data */
	protected MessageHandler handler;

	/** The extension point configuration element, which we use to load the eventual target handler */
	private final IConfigurationElement configElmt;

	/** The handler class name from the extension point data, used for logging */
	private final String clazz;

	/** The bundle ID from which the new handler comes, used for logging to help reduce confusion */
	private final String bundleId;

	/** The list of message classes from which we collect the message event code that we then register for */
	private final ArrayList<String> msgClasses;

	/** The list of message event codes registered for with the plugin infrastructure */
	protected ArrayList<MessageEventCode> msgEventCodes;

	/**
	 * Reads the handler and the message classes from the extension configuration element.
	 * 
	 * @param cfgElmt
	 *            the extension configuration element
	 */
	public MessageHandlerProxy(IConfigurationElement cfgElmt) {
		// Only the extension data is read here. Message event codes are resolved later, in
		// registerEvents, and the handler is created on the first message.
		super();

		configElmt = cfgElmt;
		// The handler class name is kept only for log messages. The instance itself is created
		// later from the same "handler" attribute.
		clazz = cfgElmt.getAttribute("handler"); //$NON-NLS-1$
		// The namespace of the declaring extension serves as the bundle ID in log messages and the
		// bundle-state lookup.
		bundleId = cfgElmt.getDeclaringExtension().getNamespaceIdentifier();
		IConfigurationElement[] mcClassList = cfgElmt.getChildren();

		msgClasses = new ArrayList<String>(mcClassList.length);
		// Sized like msgClasses but left empty here. Codes are added only by registerEvents.
		msgEventCodes = new ArrayList<MessageEventCode>(mcClassList.length);

		// Each child element contributes its "class" attribute. A child without one adds null,
		// which registerEvents logs and skips.
		for (int i = 0; i < mcClassList.length; i++) {
			String msgClazz = mcClassList[i].getAttribute("class"); //$NON-NLS-1$
			msgClasses.add(msgClazz);
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent(com.ibm.collaboration
	 *      .realtime.magiccarpet.MessageEvent);
	 * 
	 * @param messageEvent
	 *            the message event object for the event
	 * @return returns whether this event was consumed and callers of this method should stop processing
	 */
	@Override
	public boolean handleMessageEvent(MessageEvent messageEvent) {

		// We use a factory method to extract the specific Message sub-class instance from the MessageEvent
		MessageHandler target = getHandler();
		if (target == null) {
			// No handler could be created, so the event is left for other listeners.
			return false;
		}
		MessageFactory.getMessage(messageEvent).dispatchTo(target);
		// Reports a dispatched event as consumed, matching canBeConsumed, so callers stop processing
		// it after this proxy.
		return true;
	}

	/**
	 * Register our proxy handler with each message ID to get our proxy invoked.
	 */
	protected void registerEvents() {

		// A class that fails to load or yield a code is logged at INFO and skipped, so the
		// remaining classes still register.
		for (String msgClass : msgClasses) {
			try {
				MessageEventCode msgEvt = DefaultMessageHandler.getMessageEventCode(Class
						.forName(msgClass));
				msgEventCodes.add(msgEvt);
			} catch (Exception e) {
				String msg = NLS.bind("Exception getting message event code for message class [{0}]", msgClass); //$NON-NLS-1$
				logger.log(Level.INFO, msg, e);
			}
		}

		// Listeners are registered only after every code has been collected.
		for (MessageEventCode msgEvt2 : msgEventCodes) {
			registerEventListener(msgEvt2);
		}
	}

	/**
	 * De-registers events for which this handler was previously registered.
	 */
	protected void deRegisterEvents() {
		// Tolerates a null list, since subclasses can reassign this protected field.
		if (msgEventCodes != null) {
			for (MessageEventCode msgEvt : msgEventCodes) {
				deRegisterEventListener(msgEvt);
			}
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#canBeConsumed()
	 * 
	 * @return true This listener can consume the messages it receives
	 */
	@Override
	public boolean canBeConsumed() {
		return true;
	}

	/** @return Returns a reference to the target message handler for this proxy, lazy-loaded as necessary */
	private synchronized MessageHandler getHandler() {
		// Synchronized so that concurrent first messages create only one handler. If loading
		// returns null, the field stays null and the next call tries again.
		if (handler == null) {
			handler = loadMessageHandler();
		}
		return handler;
	}

	/**
	 * Creates the target handler from the extension and initializes it if it is Initializable.
	 * 
	 * @return the created handler, or null if it could not be created
	 */
	private MessageHandler loadMessageHandler() {
		MessageHandler msgHdlr = null;

		try {
			// The level check avoids looking up the bundle state description when FINE is off.
			if (logger.isLoggable(Level.FINE)) {
				Object[] args = { clazz, bundleId, PlatformUtil.getBundleStateDesc(bundleId) };
				logger.fine(NLS.bind(
						"Loading messageHandlerProxy handler [{0}] Bundle [{1}] state [{2}]:", args)); //$NON-NLS-1$
			}
			// The cast is inside the try, so a wrong handler type is logged like any other
			// creation failure and msgHdlr stays null.
			msgHdlr = (MessageHandler) configElmt.createExecutableExtension("handler"); //$NON-NLS-1$
		} catch (Throwable t) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(
						"Exception creating messageHandlerProxy handler [{0}]", clazz), t); //$NON-NLS-1$
			}
		}

		// A null handler fails instanceof, so init runs only on a created handler.
		if (msgHdlr instanceof Initializable) {
			// An init failure is only logged; the handler is still returned uninitialized.
			try {
				((Initializable) msgHdlr).init();
			} catch (Throwable t) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(
							Level.WARNING,
							NLS.bind("Exception initializing messageHandlerProxy handler [{0}]", clazz), t); //$NON-NLS-1$
				}
			}
		}

		// Null when creation failed.
		return msgHdlr;
	}

}
