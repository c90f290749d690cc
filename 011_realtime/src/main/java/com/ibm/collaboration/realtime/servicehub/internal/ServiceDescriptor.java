package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Represents the descriptor for a service from the extension manifest.  A service
 * descriptor has the following properties:<ul>
 * <li> type - fully qualified name of the interface that this service
 * implementation provides.
 * <li> impl - fully qualified name of the implementation class of the
 * service, created through the extension registry.
 * <li> default - "true" marks this implementation as the default one for its
 * type; any other value (or none) means it is not the default.
 * <li> singleton - unless set to "false", only one instance of the service class
 * is constructed and cached by this descriptor.  If "false", a new instance is
 * created each time the service is loaded.
 * <li> subtype - (optional) Used to distinguish services of the same type.
 * <li> protocol - (optional) Used to distinguish services of the same type and
 * subtype.
 * <li> name - user visible name of the service.
 * <li> loadOnStartup - "true" if the service should be loaded on startup.
 * </ul>
 */
public class ServiceDescriptor {
	
	// constant strings for extensibility point information
	private static final String ATT_TYPE = "type";
	private static final String ATT_IMPL = "impl";
	private static final String ATT_DEFAULT = "default";
	private static final String ATT_SUBTYPE = "subtype";
	private static final String ATT_PROTOCOL = "protocol";
	private static final String ATT_SINGLETON = "singleton";
	private static final String ATT_NAME = "name";
	private static final String ATT_LOAD_STARTUP = "loadOnStartup";
	
	// Logger for this class (use name of package for "parent" logger)
        private static final Logger logger = Logger.getLogger(ServiceDescriptor.class.getPackage().getName());

	private final String type;
	private final String impl;
	private final boolean isDefault;
	private final boolean isSingleton;
	private final String subtype;
	private final String protocol;
	
	// the reference to the actual service, loaded dynamically based on the implementation
	// this is only kept if this service impl is a singleton
	private Object service;
	
	// configuration information needed in order to dynamically load the service
	// implementation when it is requested and available from the extension registry
	private final IConfigurationElement element; 
	private final String pluginId;
	
	//user visible product name
	private final String displayName;

	
	private final boolean isLoadOnStartup;

	/**
	 * Constructs a ServiceDescriptor for the actual service described by the
	 * given configuration element.
	 */
	public ServiceDescriptor(IConfigurationElement configElement) { 
		// save the element and load the properties from the element
		element = configElement;
		// The plugin id is the declaring extension's namespace and is used to report the bundle
		// state when the service is loaded.
		pluginId = configElement.getDeclaringExtension().getNamespace();
		type = configElement.getAttribute(ATT_TYPE);
		impl = configElement.getAttribute(ATT_IMPL);
		subtype = configElement.getAttribute(ATT_SUBTYPE);
		protocol = configElement.getAttribute(ATT_PROTOCOL);
		// Only a case-insensitive "true" makes this the default or loads it on startup; a missing
		// attribute or any other value, e.g. "yes", gives false.
		isDefault = "true".equalsIgnoreCase(configElement.getAttribute(ATT_DEFAULT));
		// Singleton works the other way round: any value except a case-insensitive "false",
		// including a missing attribute, gives true.
		isSingleton = !"false".equalsIgnoreCase(configElement.getAttribute(ATT_SINGLETON));
		displayName = configElement.getAttribute(ATT_NAME);
		isLoadOnStartup = "true".equalsIgnoreCase(configElement.getAttribute(ATT_LOAD_STARTUP));
	}

	/**
	 * @return user visible name of the service
	 */
	public String getName() {
		return displayName;
	}

	public String getType() {
		return type;
	}
	
	public String getImpl() {
		return impl;
	}
	
	public boolean isDefault() {
		return isDefault;
	}
	
	public boolean isSingleton() {
		return isSingleton;
	}

	public String getSubtype() {
		return subtype;
	}
	
	
	public String getProtocol() {
		return protocol;
	}

	public String getPluginId() {		
		return pluginId;
	}


	/**
	 * Returns the cached singleton service instance for this descriptor.
	 *   
	 * @return the cached service, or null if it has not been loaded or is
	 * not a singleton.
	 */
	public Object getService() throws ServiceException {
		// return the singleton reference to this (singleton) service if it is already created.
		return service;
	}
	
	/**
	 * Creates (and initializes, if required) the service instance, or returns
	 * the cached singleton instance if already loaded.
	 */
	public synchronized Object loadService() throws ServiceException {
		// Synchronized so two callers cannot create two instances of a singleton. For a
		// non-singleton, every call creates a new instance and may initialize it.
		Object svc = null;
		
		// Only singletons are ever cached, so a non-singleton never returns here and init runs
		// once per new instance.
		if (service != null) {
			return service;
		}
		
		try {
			if (logger.isLoggable(Level.FINE)) {
                                String id = getPluginId();
                                String[] args = { impl, id, PlatformUtil.getBundleStateDesc(id) };
				logger.fine(NLS.bind(LogMessages.loadingSvcImpl, args));
			}
			// If creation throws, the cached reference is left unchanged and the failure is
			// wrapped in a ServiceException.
			svc = element.createExecutableExtension(ATT_IMPL);
			
			// The singleton is cached before init runs, so an init failure below has to clear it
			// again, or a later call would return an uninitialized instance.
			if (isSingleton) {
				// save reference to this service as this is a singleton
				service = svc;
			}
		}
		catch (Exception e)	{
			throw new ServiceException("Exception creating instance of service: " + impl, e);
		}
		
		// Init runs only when the registry says loaded services are to be initialized. Otherwise
		// the instance is returned without init and, for a singleton, cached that way.
		if (svc instanceof Initializable && ServiceRegistry.getInstance().initializeLoadedServices() ) {
			try {
				Initializable initable = (Initializable)svc;
				initable.init();
			}
			catch (Exception e) {
				// Clearing the cache lets the next call create a fresh instance instead of reusing
				// the one whose init failed.
				service = null; // clear our cached reference to the service
				throw new ServiceException("Exception initializing service: " + impl, e);
			}
		}
		
		// return the reference to the newly loaded service
		return svc;
	}

	public boolean isLoadOnStartup() {
		return isLoadOnStartup;
	}
}
