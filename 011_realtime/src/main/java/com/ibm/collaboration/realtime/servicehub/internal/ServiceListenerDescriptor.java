package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public class ServiceListenerDescriptor {
	
	// constant strings for extensibility point information
	private static final String	ATT_CLASS = "class";
	private static final String	ATT_TYPE = "type";
	private static final String	ELMT_SVC = "service";
	

	// Logger for this class (use name of package for "parent" logger)
    private static final Logger logger = Logger.getLogger(ServiceListenerDescriptor.class.getPackage().getName());

    
	// implementation information
	private final IConfigurationElement	element;
	private final String				clazz;
	
	// the reference to the actual service listener, created lazily
	private ServiceListener				serviceListener;

	// the plugin id of the service listener
	private final String	pluginId;
	
	private final String[]	serviceTypes;


	/**
	 * Constructs a ServiceListenerDescriptor for the actual service listener described by the
	 * given configuration element.
	 */
	public ServiceListenerDescriptor(IConfigurationElement configElement) {
		// save the element and load the properties from the element
		element = configElement;
		// The plugin id is used in log messages to report the bundle state when the listener is
		// created.
		pluginId = configElement.getDeclaringExtension().getNamespace();
		clazz = configElement.getAttribute(ATT_CLASS);
		
		IConfigurationElement[] children = configElement.getChildren(ELMT_SVC);
		serviceTypes = new String[children.length];
		for (int i = 0; i < children.length; ++i) {
			IConfigurationElement svcElmt = children[i];
			String svcType = svcElmt.getAttribute(ATT_TYPE);
			
			// Listeners declared for the internal community service type are filed under the
			// public type. Lookups by the public type find them; lookups by the internal name do
			// not.
			if ("com.ibm.collaboration.realtime.im.community.CommunityServiceInternal".equals(svcType)) {
				// map the internal community service type to the public one
				serviceTypes[i] = "com.ibm.collaboration.realtime.im.community.CommunityService";
			}
			else {
				serviceTypes[i] = svcType;
			}
		}
	}
	
	
	/**
	 * @return the fully-qualified class name of the service listener
	 */
	public String getClassName() {
		return clazz;
	}
	
	
	/**
	 * @return the plugin id of the service listener
	 */
	public String getPluginId() {
		return pluginId;
	}
	
	
	/**
	 * @return the service types of interest to this listener
	 */
	public String[] getServiceTypes() {
		return serviceTypes;
	}


	/**
	 * Returns the service listener instance for this descriptor, creating and
	 * initializing it on first use.  The created instance is cached and
	 * returned on later calls.
	 *   
	 * @return the service listener described by this descriptor or null if the service
	 * listener implementation cannot be created.
	 */
	public synchronized ServiceListener getServiceListener() {
		// attempt to create the service listener
		if (serviceListener == null)
		{	
			// create the service listener
			try
			{	
				if (logger.isLoggable(Level.FINE))
				{
					String id = getPluginId();
					String[] args = new String[]{ clazz, id, PlatformUtil.getBundleStateDesc(id) };
					logger.fine(NLS.bind(LogMessages.ServiceListenerDescriptor_3, args));
				}
				
				// A class that is not a ServiceListener fails this cast. Like any other creation
				// failure, it is logged, null is returned, and creation is tried again on the next
				// call.
				serviceListener = (ServiceListener)element.createExecutableExtension(ATT_CLASS);
			}
			catch (Throwable t)
			{
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, NLS.bind(LogMessages.exCreatingServiceListener, clazz), t);
			}
			
			// initialize/start service listener
			if ( serviceListener instanceof Initializable)
				try
				{
					// An init failure is only logged. The created listener stays cached and is
					// returned without another init attempt.
					Initializable initable = (Initializable)serviceListener;
					initable.init();
				}
				catch ( Throwable t )
				{
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, NLS.bind(LogMessages.exInitingServiceListener, clazz), t);
				}
		}
		
		return serviceListener;
	}

}
