/*
 * Describes one lazily created listener delegate declared by an extension configuration element.
 * The constructor reads the implementation class name, the declaring bundle and the child load
 * rules. shouldLoad and getLoadRule test an event against those rules, and
 * getServiceListenerDelegate creates and caches the instance through the extension registry.
 * Subclasses supply getEventType, which turns an event into the integer that a rule's named field
 * is compared with.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public abstract class ServiceListenerDelegateDesc {
	// Logger for this class (use name of package for "parent" logger)
        private static final Logger logger = Logger.getLogger(ServiceListenerDelegateDescMgr.class.getPackage().getName());
	
	private static final String	ANY_TYPE_WILDCARD = "*";
	

	
	protected final IConfigurationElement	configElmt;
    protected String						clazz;
    protected String						bundleId;
	protected Object						svcListener;
	/**
	 * One entry per loadRule child, in declaration order; an empty array means every event
	 * qualifies.
	 */
	protected LoadRule[]					loadRules;

	
	
	public ServiceListenerDelegateDesc(IConfigurationElement configElmt) {
		this.configElmt = configElmt;
        clazz = configElmt.getAttribute("class");
		bundleId = configElmt.getDeclaringExtension().getNamespaceIdentifier();
		
		IConfigurationElement[] children = configElmt.getChildren("loadRule");
		loadRules = new LoadRule[children.length];
		for (int i = 0; i < children.length; ++i) {
			IConfigurationElement loadEventElmt = children[i];
			String eventClass = loadEventElmt.getAttribute("eventClass");
			String eventType = loadEventElmt.getAttribute("eventType");
			loadRules[i] = new LoadRule(eventClass, eventType);
		}
	}



	/**
	 * @return the bundleId
	 */
	protected String getBundleId() {
		return bundleId;
	}



	/**
	 * @return the clazz
	 */
	protected String getClassName() {
		return clazz;
	}
	
	
	
	/**
	 * True when there are no load rules, or when getLoadRule finds a rule matching the event.
	 */
	protected boolean shouldLoad(Object event) {
		boolean isLoadEvent = false;

		if (loadRules != null && loadRules.length > 0) {
			LoadRule loadRule = getLoadRule(event);
			if (loadRule != null) {
				isLoadEvent = true;
			}
		}
		else {
			//no load event specified, default is to handle all events
			isLoadEvent = true;
		}
		
		return isLoadEvent;
	}
	
	
	protected LoadRule getLoadRule(Object event) {
		LoadRule result = null;

		if (loadRules != null && loadRules.length > 0) {
			for (int i = 0; i < loadRules.length; ++i) {
				LoadRule loadRule = loadRules[i];
				Class eventClass = event.getClass();
				
				// Compares the event's exact runtime class name, so an event whose class extends
				// the named class does not match.
				if (eventClass.getName().equals(loadRule.getEventClass())) {
					// event class matched
					try {
						String eventType = loadRule.getEventType();
						
						// An eventType of "*" accepts every event of the named class without
						// consulting getEventType.
						if (ANY_TYPE_WILDCARD.equals(eventType)) {
							result = loadRule;
							break;
						}
						
						// Otherwise eventType names a public field of the event class whose int
						// value, read from the event, must equal getEventType(event); for example,
						// a field holding 3 matches an event of type 3.
						Field eventTypeField = eventClass.getField(loadRule.getEventType());
						if (eventTypeField != null) {
							// found target event type static field
							int targetEventType = eventTypeField.getInt(event);
							
							// obtain this event's type
							int actualEventType = getEventType(event);
							
							if (targetEventType == actualEventType) {
								result = loadRule;
								break;
							}
						}
					}
					catch (Exception e) {
						// A missing, non-public or non-int field is logged and the loop goes on,
						// so that rule never matches but later rules are still tried.
						logger.log(Level.WARNING, "Exception processing service listener delegate loadRule logic", e);
					}
				}
			}
		}

		return result;
	}
	
	protected abstract int getEventType(Object event);

	/**
	 * Lazily creates and initializes the service listener delegate.
	 * 
	 * @return the delegate, or null if it could not be created
	 */
	protected synchronized Object getServiceListenerDelegate() {
		// attempt to create the service listener
		if (svcListener == null)
		{	
			// create the service listener
			try
			{	
				if (logger.isLoggable(Level.FINE))
				{
					String[] args = new String[]{ clazz, bundleId, PlatformUtil.getBundleStateDesc(bundleId) };
					logger.fine(NLS.bind("Loading service listener delegate [{0}] Bundle [{1}] state [{2}]:", args));
				}
				
				// If creation throws, svcListener stays null, the failure is only logged, and the
				// next call tries again.
				svcListener = configElmt.createExecutableExtension("class");
			}
			catch (Throwable t)
			{
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, NLS.bind("Exception creating service listener delegate {0}", clazz), t);
			}
			
			// initialize/start service listener
			if ( svcListener instanceof Initializable)
				try
				{
					// An init failure is logged, but the created instance stays cached and is
					// returned, and init is not run again.
					Initializable initable = (Initializable)svcListener;
					initable.init();
				}
				catch ( Throwable t )
				{
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, NLS.bind("Exception initializing service listener delegate: {0}", clazz), t);
				}
		}
		
		return svcListener;
	}
	

	public String toString() {
		return bundleId + "::" + clazz;
	}

}
