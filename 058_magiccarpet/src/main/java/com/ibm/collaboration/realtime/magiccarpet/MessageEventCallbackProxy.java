/*
 * Wraps a callback declared in an extension element so that its class is only created the first
 * time a callback method needs it. The constructor reads the class name, the declaring bundle and
 * one message event per child element's code attribute. Those events form the filter, and the
 * filter is returned without loading the class. beforeProcessing, afterProcessing and getSource go
 * through the synchronized lazy loader. When no delegate could be made they fall back to continue,
 * do nothing, and null.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public class MessageEventCallbackProxy implements MessageEventCallback {
	private static final Logger logger = Logger.getLogger(MessageEventHandlerProxy.class.getPackage().getName());
	private MessageEventCallback delegate;
	private final IConfigurationElement configElmt;
	private final String clazz;
	private final String bundleId;
	private final ArrayList<MessageEvent> msgEvents;

	public MessageEventCallbackProxy(IConfigurationElement configElmt) {
		this.configElmt = configElmt;
		this.clazz = configElmt.getAttribute("class");
		this.bundleId = configElmt.getDeclaringExtension().getNamespaceIdentifier();
		
		// Get the messageEvent child elements of this extension and
		// create an ArrayList of MessageEvent objects
		IConfigurationElement[] msgEventElms = configElmt.getChildren();
		
		// Every child element is read as a message event, whatever its name, and its code
		// attribute is wrapped exactly as given.
		this.msgEvents = new ArrayList<MessageEvent>(msgEventElms.length);
		for (int i=0; i<msgEventElms.length; i++) {
			String codeString = msgEventElms[i].getAttribute("code");
			MessageEvent msgEvent = new MessageEvent(new MessageEventCode(codeString));
			msgEvents.add(msgEvent);
		}
	}
	
	public boolean beforeProcessing(MessageEvent event) {
		MessageEventCallback d = this.getDelegate();
		// With no delegate, processing is allowed to continue.
		return d == null ? true : d.beforeProcessing(event);
	}
	public void afterProcessing(MessageEvent event) {
		MessageEventCallback d = this.getDelegate();
		if (d != null)
			d.afterProcessing(event);
	}
	public MessageEvent[] getMessageEventFilter() {
		// Builds a fresh array on each call, so a caller cannot change the stored list through it.
		return this.msgEvents.toArray(new MessageEvent[this.msgEvents.size()]);
	}
	public String getSource() {
		MessageEventCallback d = this.getDelegate();
		return d == null ? null : d.getSource();
	}
	/**
	 * A failed load leaves the field null, so the next call tries to create the delegate again.
	 */
	private synchronized MessageEventCallback getDelegate() {
		if (this.delegate == null)
			this.delegate = this.loadMessageEventCallbackDelegate();
		return this.delegate;
	}
	private MessageEventCallback loadMessageEventCallbackDelegate() {
		MessageEventCallback delegate = null;
		Object [] args = null;
		try {
			// The arguments, including the bundle state lookup, are only built when FINE logging
			// is enabled.
			if (logger.isLoggable(Level.FINE)) {
				args = new Object [] { 
						this.clazz, 
						this.bundleId, 
						PlatformUtil.getBundleStateDesc(this.bundleId)
				};
				logger.fine(NLS.bind("Loading MessageEventCallback delegate [{0}] Bundle [{1}] state [{2}]:", args));
			}

			// Any Throwable here, including a failed cast, is logged and leaves the delegate null.
			delegate = (MessageEventCallback)this.configElmt.createExecutableExtension("class");
		} catch (Throwable e) {
			if (logger.isLoggable(Level.WARNING)) {
				args = new Object [] { this.clazz };
				logger.log(Level.WARNING, 
							NLS.bind("Exception creating MessageEventCallback delegate {0}", args),
							e);
			}
		}
		
		// An init failure is only logged; the delegate is still returned and used.
		if (delegate instanceof Initializable) {
			try {
				((Initializable) delegate).init();
			} catch (Throwable e) {
				if (logger.isLoggable(Level.WARNING)) {
					args = new Object [] { this.clazz };
					logger.log(Level.WARNING, 
								NLS.bind("Exception initializing MessageEventCallback delegate: {0}", args), 
								e);
				}
			}
		}
		return delegate;
	}
}
