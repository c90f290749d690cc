package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.core.strings.ErrorMessages;
import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * The ServiceRegistry registry is intended to handle all of the registrable services. This class builds
 * the registry out of the service extension Point extensions to the com.ibm.collaboration.realtime.core plugin.
 * It also keeps track of the registered ServiceListeners for individual services and make sure they get notified
 * when services come and go.
 */
public class ServiceRegistry {

	public final static String COMM_SVC = "com.ibm.collaboration.realtime.im.community.CommunityService"; //$NON-NLS-1$
	public final static String COMM_SVC_INTERNAL = "com.ibm.collaboration.realtime.im.community.CommunityServiceInternal"; //$NON-NLS-1$

	private static final String EXT_POINT = "com.ibm.collaboration.realtime.core.services"; //$NON-NLS-1$
	
	/** singleton reference */
	private static ServiceRegistry registry;

	/** All of the service descriptors in the registry */
	private ArrayList svcDescs = new ArrayList();

	/** A map of the service descriptors against their parameters. */
	private final Map svcDescsByParams = new HashMap(100);

	/** A map of loaded services */
	private final Map svcCache = Collections.synchronizedMap(new HashMap(100));
	private static boolean initializeLoadedServices;

	private static boolean isInitialized;
	
	
	private static ListenerList svcHubListeners;
	private static ListenerList prefSvcHubListeners; 
	
    private static final Logger	logger = Logger.getLogger(ServiceRegistry.class.getPackage().getName());


	private ServiceRegistry() {}

	/** Initialize the service pool and load all of the services. */
	public static synchronized void init() {
		if (registry == null) {
	        if (logger.isLoggable(Level.FINE))
	        	logger.fine(LogMessages.ServiceRegistry_3);
			
			registry = new ServiceRegistry();
			registry.buildRegistry();
			isInitialized = true;
	        if (logger.isLoggable(Level.FINE))
	        	logger.fine(LogMessages.ServiceRegistry_4);
			
			ServiceHubEvent event = new ServiceHubEvent(1);
			notifyServiceHubListeners(event);
		}
	}
	
	public static boolean isInitialized() {
		return isInitialized;
	}
	
	public static void addServiceHubListener(ServiceHubListener svcHubListener) {
		if (svcHubListener != null)  {
			if (isPreferredListener(svcHubListener))
				getPreferredServiceHubListeners().add(svcHubListener);
			else
				getServiceHubListeners().add(svcHubListener);
		}
	}
	
	public static void removeServiceHubListener(ServiceHubListener svcHubListener) {
		if (svcHubListener != null) {
			if (isPreferredListener(svcHubListener)) {
				if (prefSvcHubListeners != null)
					prefSvcHubListeners.remove(svcHubListener);
			} else {
				if (svcHubListeners != null)
					svcHubListeners.remove(svcHubListener);
			}
		}
	}
	
	private static boolean isPreferredListener(ServiceHubListener listener) {
		boolean isPreferred = false;
		// A listener is preferred only if its exact runtime class name is in the configured list;
		// subclasses and anonymous classes do not match. Add and remove both use this test, so
		// both must classify a listener the same way.
		List prefListeners = CorePlugin.getDefault().getPreferredServiceHubListeners();
		if (prefListeners != null && prefListeners.size() > 0) {
			String nm = listener.getClass().getName();
			if (prefListeners.contains(nm))
				isPreferred = true;
		}
		return isPreferred;
	}
	
	private static synchronized ListenerList getServiceHubListeners() {
		if (svcHubListeners == null)
			svcHubListeners = new ListenerList();
		return svcHubListeners;
	}

	private static synchronized ListenerList getPreferredServiceHubListeners() {
		if (prefSvcHubListeners == null)
			prefSvcHubListeners = new ListenerList();
		return prefSvcHubListeners;
	}

	
	
	/**
	 * Creation is delegated to the synchronized init(), which checks again for an existing
	 * registry.
	 */
	public static synchronized ServiceRegistry getInstance() {
		if (registry == null) {
	        if (logger.isLoggable(Level.FINE))
	        	logger.fine(LogMessages.ServiceRegistry_5);
			
			init();
		}
		return registry;
	}

	protected boolean initializeLoadedServices() {
		return initializeLoadedServices;
	}
	
	/**
	 * Order matters: every eager singleton is loaded first, then each Initializable among them is
	 * initialised, and only then are service listeners told. Loading with notification off in
	 * processServices keeps listeners from seeing a service before its init has run.
	 */
	private void buildRegistry() {
			svcDescs = createServiceDescriptors();
			processServices(svcDescs);
	
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ServiceRegistry_6);
			
			// Set only after eager loading, so initializeLoadedServices() reports false while
			// load-on-startup services are being created and true during their init calls and
			// afterwards.
			initializeLoadedServices  = true;
			// The cache can hold one instance under several keys (descriptor, class name, type),
			// so the distinct values are taken to call init at most once per instance.
			Object[] svcs = getCachedServices();
			for (int i = 0; i < svcs.length; i++) {
				Object svc = svcs[i];
				if (svc instanceof Initializable) {
					// A failing init is logged and skipped so the remaining services still get
					// initialised and notified.
					try {
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, LogMessages.initingSvc, svc.getClass().getName());
						Initializable initable = (Initializable)svc;
						initable.init();
					} catch (Exception e) {
						if (logger.isLoggable(Level.WARNING))
							logger.log(Level.WARNING, NLS.bind(LogMessages.exInitingService, svc), e);
					}
				}
			}
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ServiceRegistry_7);
			
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ServiceRegistry_8);
			
			//now notify the initialized services
			svcs = svcCache.keySet().toArray();
			for (int i = 0; i < svcs.length; i++) {
				Object key = svcs[i];
				String type = null;
				if (key instanceof ServiceDescriptor)
					type = ((ServiceDescriptor)key).getType();
				if (type != null) {
					Object svc = svcCache.get(key);
					notifyServiceListeners(type, svc, 1);
				}
			}
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ServiceRegistry_9);
	}

	/** returns the distinct cached service instances */
	private Object[] getCachedServices() {
		ArrayList svcs = new ArrayList(svcCache.size());
		Iterator it = svcCache.values().iterator();
		while (it.hasNext()) {
			Object svc = it.next();
			if (!svcs.contains(svc))
				svcs.add(svc);
		}
		return svcs.toArray(new Object[svcs.size()]);
	}

	private void processServices(List serviceDescs) {
		
		ArrayList eagerSvcs = new ArrayList();
		Iterator it = serviceDescs.iterator();
		while (it.hasNext()) {
			ServiceDescriptor desc = (ServiceDescriptor) it.next();

			// first associate the service by parameters
			String type = desc.getType();
			String subType = desc.getSubtype();
			// Missing subtype or protocol is stored under "", so lookups must pass "" to reach
			// such descriptors.
			if (subType == null)
				subType = ""; //$NON-NLS-1$
			String protocol = desc.getProtocol();
			if (protocol == null)
				protocol = ""; //$NON-NLS-1$
			
			ServiceDescriptorKey key = new ServiceDescriptorKey(type, subType, protocol);
			List svcDescriptors = (List) svcDescsByParams.get(key);
			if (svcDescriptors == null) {
				svcDescriptors = new ArrayList();
				svcDescsByParams.put(key, svcDescriptors);
			}
			svcDescriptors.add(desc);

			// now see if the service should be loaded on startup

			if (desc.isLoadOnStartup()) {
				// Loading is deferred until every descriptor has been indexed by parameters, so a
				// service created at startup can already look up any other descriptor.
				eagerSvcs.add(desc);
				if (logger.isLoggable(Level.FINE))
					logger.fine(
						NLS.bind(
							LogMessages.addingLoadOnStartupSvc,
							new Object[] { desc.getType(), desc.getImpl() }));
			}
		}

		it = eagerSvcs.iterator();
		while (it.hasNext()) {
			ServiceDescriptor desc = (ServiceDescriptor) it.next();
			try {
				if (logger.isLoggable(Level.FINER))
					logger.finer(
						NLS.bind(
							LogMessages.loadingLoadOnStartupSvc,
							new Object[] { desc.getType(), desc.getImpl()}));
				getService(desc, false);
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, e.getMessage(), e);
			}
		}
	}

	/** dig through the configuration for the service pool and load up all of the service descriptors */
	private ArrayList createServiceDescriptors() {

		ArrayList descs = null;

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = registry.getExtensionPoint(EXT_POINT);

		// With no extension point the registry is simply empty, not an error.
		if (extPoint == null)
			return new ArrayList();

		IExtension[] extensions = extPoint.getExtensions();
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.ServiceRegistry_12, new Integer(extensions.length), EXT_POINT));

		descs = new ArrayList(extensions.length * 3);
		// Every configuration element of every extension becomes one descriptor.
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(EXT_POINT);
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement configElement = elements[i];

			ServiceDescriptor desc = new ServiceDescriptor(configElement);
			if (logger.isLoggable(Level.FINER))
				logger.log(Level.FINER, NLS.bind(LogMessages.ServiceRegistry_15, new Object[] {desc.getType(), desc.getImpl(), desc.getPluginId()}));
			descs.add(desc);
		}

		return descs;
	}

	/** returns the number of service descriptors registered in the ServiceRegistry */
	public int getServiceDescriptorCount() {
		return this.svcDescs.size();
	}

	/** returns a list of all of the service descriptors registered in the ServiceRegistry */
	public ServiceDescriptor[] getServiceDescriptors() {
		return (ServiceDescriptor[]) svcDescs.toArray(new ServiceDescriptor[svcDescs.size()]);
	}

	/** Get the service descriptors for a given service type */
	public ServiceDescriptor[] getServiceDescriptors(String svcType) {
		List descs = new ArrayList(10);
		// Iterates over a copy so concurrent removal by unregisterService cannot disturb the loop.
		ArrayList svcDescsClone = (ArrayList) svcDescs.clone();
		Iterator iter = svcDescsClone.iterator();
		while (iter.hasNext()) {
			ServiceDescriptor desc = (ServiceDescriptor) iter.next();
			if (desc.getType().equals(svcType))
				descs.add(desc);
		}

		return (ServiceDescriptor[]) descs.toArray(new ServiceDescriptor[descs.size()]);
	}

	/** Get the service descriptors for a given service implementation name */
	public ServiceDescriptor[] getServiceDescriptorsByImpl(String svcImpl) {
		ArrayList descs = new ArrayList();
		ArrayList svcDescsClone = (ArrayList) svcDescs.clone();
		Iterator iter = svcDescsClone.iterator();
		while (iter.hasNext()) {
			ServiceDescriptor desc = (ServiceDescriptor) iter.next();
			if (desc.getImpl().equals(svcImpl))
				descs.add(desc);
		}

		return (ServiceDescriptor[]) descs.toArray(new ServiceDescriptor[descs.size()]);
	}

	/** Get the service descriptors that match the service parameters passed in. */
	public ServiceDescriptor[] getServiceDescriptors(String svcType, String svcSubType, String svcProtocol) {

		// Returns null, not an empty array, when no descriptor has exactly this type, subtype and
		// protocol.
		ServiceDescriptor[] descs = (ServiceDescriptor[]) null;
		ServiceDescriptorKey key = new ServiceDescriptorKey(svcType, svcSubType, svcProtocol);
		List svcDescs = (List) svcDescsByParams.get(key);
		if (svcDescs != null) {
			descs = new ServiceDescriptor[svcDescs.size()];
			svcDescs.toArray(descs);
		}

		return descs;
	}

	/*
	 * get the single service descriptor that matches the serviceType, subType, and protocol.
	 * A null subType or protocol is looked up as "*".
	 */
	public ServiceDescriptor getServiceDescriptor(String svcType, String svcSubType, String svcProtocol)
		throws ServiceException {
		ServiceDescriptor serviceDescriptor = null;

		// A null subtype or protocol is looked up as "*". That matches only descriptors declaring
		// "*", not ones declaring nothing, which were indexed under "".
		if (svcSubType == null)
			svcSubType = "*"; //$NON-NLS-1$
		if (svcProtocol == null)
			svcProtocol = "*"; //$NON-NLS-1$
		ServiceDescriptor[] svcDescs = getServiceDescriptors(svcType, svcSubType, svcProtocol);

		// Zero matches gives null. One match is returned whether or not it is marked default. Two
		// or more need exactly one default, otherwise a ServiceException is thrown.
		if (svcDescs != null && svcDescs.length > 0) {
			if (svcDescs.length > 1) { // multiple services registered, look for the "default" one
				for (int i = 0; i < svcDescs.length; i++) {
					ServiceDescriptor svcDesc = svcDescs[i];
					if (svcDesc.isDefault()) { // default service
						if (serviceDescriptor == null)
							serviceDescriptor = svcDesc;
						else {
							// already found a default service
							throw new ServiceException(
								NLS.bind(ErrorMessages.multipleDefaultServices, svcType));
						}
					}
				}
				if (serviceDescriptor == null) {
					// no default service found
					throw new ServiceException(
						NLS.bind(ErrorMessages.multipleServicesNoDefault, svcType));
				} else
					return serviceDescriptor;
			} else { // single service found, return it
				serviceDescriptor = svcDescs[0];
			}
		}

		return serviceDescriptor;
	}

	/**
	 * Get a service for the service descriptor, notifying service listeners
	 * when a service is loaded.
	 * 
	 * @param ServiceDescriptor svcDesc
	 *          the ServiceDescriptor for which to get the service
	 * @return a service for the given service descriptor
	 * @throws if the service cannot be loaded
	 */
	public Object getService(ServiceDescriptor svcDesc) 
		throws ServiceException {
			return getService(svcDesc, true);
	}

	/**
	 * Get a service for the service descriptor.
	 * 
	 * @param ServiceDescriptor svcDesc
	 *          the ServiceDescriptor for which to get the service
	 * @param boolean notifyListeners whether or not to notify service listeners 
	 *          when a singleton service is loaded  
	 * @return a service for the given service descriptor
	 * @throws if the service cannot be loaded
	 */
	private Object getService(ServiceDescriptor svcDesc, boolean notifyListeners) 
		throws ServiceException {

		// Non-singletons never enter svcCache. The instance held by the descriptor is reused if
		// present, and no listeners are notified.
		if (!svcDesc.isSingleton()) {
			//not a singleton.  Get the non-singleton instance.  
			Object service = svcDesc.getService();
			if (service == null) {
				//there's no Object associated with the service descriptor.  Load one now.
				service = svcDesc.loadService();
				if (service == null) {
					//couldn't load an instance for the service		
					String msg =
						NLS.bind(
							ErrorMessages.failedToLoadService,
							new Object[] { svcDesc.getType(), svcDesc.getSubtype(), svcDesc.getProtocol()});
					throw new ServiceException(msg);
				}
			}
			return service;
		}

		// the rest of this code is for singletons

		Object service = svcCache.get(svcDesc); //look for it in the cache
		if (service == null) {
			//couldn't find the service in the cache.
			//look to see if there's a loaded service.
			//Maybe its already been loaded and its type associated with a different service
			//descriptor
			service = svcCache.get(svcDesc.getImpl());
			if (service != null) {
				// there IS a loaded service by that name.  cache it under this service descriptor
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind(LogMessages.ServiceRegistry_25, svcDesc.getImpl(), svcDesc.getType()));
				svcCache.put(svcDesc, service);
			}			
		} 
		
		if (service == null) {
			//still no service found.  Load one from the descriptor
			service = svcDesc.getService(); //this can be non-null if the service has been cached
			if (service == null) {
				//nothing cached.  load one from the descriptor
				service = svcDesc.loadService();
				if (service == null) {
					String msg =
						NLS.bind(
							ErrorMessages.failedToLoadService,
							new Object[] { svcDesc.getType(), svcDesc.getSubtype(), svcDesc.getProtocol()});
					throw new ServiceException(msg);
				}
				if (svcDesc.isSingleton()) {
					// Cached both under the descriptor and under its class name, so another
					// descriptor with the same impl shares this instance instead of loading a
					// second one.
					svcCache.put(svcDesc, service);
					svcCache.put(service.getClass().getName(), service);
				}
				if (notifyListeners) {
					notifyServiceListeners(svcDesc.getType(), service, 1);
					// one instance may serve several types: their listeners hear of it too
					ServiceDescriptor[] all = getServiceDescriptors();
					for (int i = 0; i < all.length; i++)
						if (all[i] != svcDesc && all[i].isSingleton() && svcDesc.getImpl().equals(all[i].getImpl())
								&& !all[i].getType().equals(svcDesc.getType()))
							notifyServiceListeners(all[i].getType(), service, 1);
				}
			}
		}
		return service;
	}

	/**
	 * Get a service descriptor for the service type, subType, protocol key.
	 * 
	 * @param ServiceDescriptorKey svcDescKey
	 *          parameters for locating the service Descriptor
	 * @return the ServiceDescriptor for the specified key
	 * @throw if there are multiple services with no default or multiple default services	
	 */
	public ServiceDescriptor getServiceDescriptor(ServiceDescriptorKey svcDescKey) throws ServiceException {
		ServiceDescriptor svcDesc = getServiceDescriptor(svcDescKey.getType(), svcDescKey.getSubType(), svcDescKey.getProtocol());
	
		return svcDesc;
	}	

	/**
	 * getServiceListeners returns null when the listener registry has nothing for the type. In
	 * that case no event is built.
	 */
	private void notifyServiceListeners(String svcType, Object service, int eventType) {
		ServiceListener[] svcListeners = getServiceListeners(svcType);
		if (svcListeners != null) {
			ServiceEvent event = new ServiceEvent(svcType, service, eventType);
			for (int i = 0; i < svcListeners.length; i++) {
				ServiceListener listener = svcListeners[i];
				String listenerName = listener.getClass().getName();
				if (logger.isLoggable(Level.FINER))
					logger.finer(LogMessages.ServiceRegistry_32 + listenerName);					
				// Throwable is caught so that one faulty listener cannot keep later listeners from
				// the event.
				try {
					listener.handleServiceEvent(event);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.INFO))
						logger.log(Level.INFO, NLS.bind(LogMessages.exNotifyingServiceListener, listenerName), t);				
				}
			}
		}
	}

	
	/**
	 * Notify the ServiceHubListeners that something has changed.
	 * The preferred listeners and then the other listeners are notified
	 * on a background system job, regardless of the calling thread.
	 */
	private static void notifyServiceHubListeners(final ServiceHubEvent event) {
		// Listeners are called on a background job, so init() returns before any
		// ServiceHubListener has run. The listener fields are read when the job runs, so listeners
		// added in between are included.
		Job notifyListenersJob = new Job("notifyServiceHubListeners") {  //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// Preferred listeners always run before the ordinary ones.
				notifyServiceHubListeners(event, prefSvcHubListeners);
				notifyServiceHubListeners(event, svcHubListeners);

				return Status.OK_STATUS;
			}
		};
		// A system job is not shown in the progress UI.
		notifyListenersJob.setSystem(true);
		notifyListenersJob.schedule();				
	}

	private static void notifyServiceHubListeners(ServiceHubEvent event, ListenerList listenerList) {
		if (listenerList == null)
			return;
		Object[] listeners = listenerList.getListeners();
		// getListeners() returns a copy, so listeners may add or remove themselves during
		// notification.
		for (int j = 0; j < listeners.length; j++) {
			ServiceHubListener listener = (ServiceHubListener)listeners[j];
			try {
				listener.handleServiceHubEvent(event);
			} catch (Throwable t) {
				if (logger.isLoggable(Level.FINE)) {
					String listenerName = listener.getClass().getName();
					logger.log(Level.FINE, NLS.bind(LogMessages.exNotifyingServiceHubListener, listenerName), t);
				}			
			}
		}
	}

	/**
	 * Returns null when no descriptors exist for the type. Descriptors whose listener comes back
	 * null are left out of the array.
	 */
	private ServiceListener[] getServiceListeners(String svcType) {
		ServiceListener[] serviceListeners = null;
		ServiceListenerDescriptor[] listenerDescs = ServiceListenerRegistry.getInstance().getServiceListeners(svcType);
		if (listenerDescs != null) {

			ArrayList svcListeners = new ArrayList(listenerDescs.length);

			if (logger.isLoggable(Level.FINE)) {		
				for (int i = 0; i < listenerDescs.length; i++) { 
					ServiceListenerDescriptor desc = listenerDescs[i];
					if (logger.isLoggable(Level.FINER)) {
						String msg =
							NLS.bind(
								LogMessages.loadingServiceListeners,
								new Object[] { desc.getPluginId(), svcType });
						logger.finer(msg);
					}
				}
			} 
					
			for (int i = 0; i < listenerDescs.length; i++) { 
				ServiceListenerDescriptor desc = listenerDescs[i];
				ServiceListener listener = desc.getServiceListener();

				if (listener != null)
					svcListeners.add(listener);
			}
			serviceListeners = (ServiceListener[]) svcListeners.toArray(new ServiceListener[svcListeners.size()]);
		}
		
		return serviceListeners;
	}
	
	public Object getServiceImpl(String implName) throws ServiceException {
		ServiceDescriptor[] svcDescs = getServiceDescriptorsByImpl(implName);
		// When several descriptors share the impl, the first one in registration order is used.
		// Without a descriptor, only an instance cached under this exact string, by class name or
		// addNewService, is found.
		if (svcDescs != null && svcDescs.length > 0)
			return getService(svcDescs[0]);
		
		//else no svc desc ... look in service cache
		return svcCache.get(implName);
	}
	
	/** Test for the existance of a service with the specified type. */
	public boolean serviceExists(String type) {
		
		// A hit here comes only from a string key, for instance one added by addNewService.
		// Otherwise an exact descriptor match with empty subtype and protocol counts.
		Object svc = svcCache.get(type);
		if (svc == null) {
			
			try {
				ServiceDescriptor sd = getServiceDescriptor(type, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (sd != null)
					return true;
			} catch (ServiceException e) {
				// several descriptors match this type, so services of it are registered
				return true;
			}
			
			return false;
		}
		return true;
	}

	public void addNewService(String type, Object service) 
		throws ServiceException {

		// Cached under the type string, not a descriptor, so getService(ServiceDescriptor) never
		// returns it. serviceExists and getServiceImpl can find it by this string.
		svcCache.put(type, service);
		notifyServiceListeners(type, service, 1);
	}
	
	/**
	 * Removes cache entries under each matching descriptor, the class name and the type. Listeners
	 * are not notified of the removal.
	 */
	public void unregisterService(String type, String svcClass) {
		
		//first get the potentially multiple service descriptors for the passed svcClass and remove each of them
		ServiceDescriptor[] descsToRemove = getServiceDescriptorsByImpl(svcClass);
		for (int i = 0; i < descsToRemove.length; i++) {
			ServiceDescriptor descToRemove = descsToRemove[i];
			svcCache.remove(descToRemove);
			String subType = descToRemove.getSubtype() == null ? "" : descToRemove.getSubtype(); //$NON-NLS-1$
			String protocol = descToRemove.getProtocol() == null ? "" : descToRemove.getProtocol(); //$NON-NLS-1$
			ServiceDescriptorKey key = new ServiceDescriptorKey(descToRemove.getType(), subType, protocol);
			List byParams = (List) svcDescsByParams.get(key);
			if (byParams != null) {
				byParams.remove(descToRemove);
				if (byParams.isEmpty())
					svcDescsByParams.remove(key);
			}
			if (svcDescs.contains(descToRemove)) {
				svcDescs.remove(descToRemove);
			}
		}
		
		svcCache.remove(svcClass);
		svcCache.remove(type);
	}

}
