/*
 * Builds, once when the class is loaded, a single index from service type name to the listener
 * descriptors declared under the serviceListeners extension point. buildRegistry first makes one
 * descriptor per configuration element, then files each descriptor under every service type it
 * lists; getServiceListeners later reads that index. The map is filled only during construction
 * and only read afterwards.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.util.ArrayList;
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class ServiceListenerRegistry {
	// constant strings for extensibility point information
	private static final String	EXT_POINT = "com.ibm.collaboration.realtime.core.serviceListeners";
	
	// Logger for this class (use name of package for "parent" logger)
    private static final Logger logger = Logger.getLogger(ServiceListenerRegistry.class.getPackage().getName());

    
    private List		svcListenerDescs = new ArrayList();
    /**
     * Maps a service type name to a List of ServiceListenerDescriptor in creation order; a
     * descriptor listing two types appears in both lists.
     */
    private final Map	listenersBySvc = new HashMap(100);
	
	/**
	 * Created eagerly during static initialization, so the extension registry must be available
	 * when this class is first used.
	 */
	private static ServiceListenerRegistry registry = new ServiceListenerRegistry();
	
	
	private ServiceListenerRegistry() {
		buildRegistry();
	}
	
	/**
	 * @return the singleton registry instance
	 */
	public static ServiceListenerRegistry getInstance() {
		return registry;
	}

    /**
     * Builds this service listener registry.
     */
    private void buildRegistry() {
    	svcListenerDescs = createServiceListenerDescriptors();
    	
    	processServiceListeners(svcListenerDescs);
    }
    
    private void processServiceListeners(List listenerDescs) {
    	Iterator it = listenerDescs.iterator();
    	while (it.hasNext()) {
    		ServiceListenerDescriptor listenerDesc = (ServiceListenerDescriptor)it.next();
    		
    		String[] svcTypes = listenerDesc.getServiceTypes();
    		for (int i = 0; i < svcTypes.length; ++i) {
    			String svcType = svcTypes[i];
    			
    			// Creates the list the first time a type is seen, so later descriptors for the
    			// same type append to it.
    			List descs = (List)listenersBySvc.get(svcType);
    			if (descs == null) {
    				descs = new ArrayList();
    				listenersBySvc.put(svcType, descs);
    			}
    			descs.add(listenerDesc);
    		}
    	}
    }
    
    private List createServiceListenerDescriptors() {
    	List descs = null;
    	
    	// look into the extensibility registry to find the set of service listeners
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = registry.getExtensionPoint(EXT_POINT);
        
        // The extensions serve only the log message and the list's initial size, e.g. 4 extensions
        // give a capacity of 12; the descriptors come from getConfigurationElementsFor.
        IExtension[] extensions = extPoint.getExtensions();
        if (logger.isLoggable(Level.FINE)) {
       	
			logger.log(Level.FINE, NLS.bind(
					LogMessages.ServiceListenerRegistry_1, 
					new Integer(extensions.length),
					EXT_POINT));
		}
        
        // use 3 expected svcListenerDescs per extension as initial size of list 
        descs = new ArrayList(extensions.length * 3);
        
        IConfigurationElement[] elements = 
            registry.getConfigurationElementsFor(EXT_POINT);
        
        for (int i = 0; i < elements.length; i++) {
        	IConfigurationElement configElement = elements[i];
        	
        	// construct the next service listener descriptor
        	ServiceListenerDescriptor desc = new ServiceListenerDescriptor(configElement);
			
        	// add the new descriptor to our list
       		if (logger.isLoggable(Level.FINER)) {
        		logger.log(Level.FINER, NLS.bind(
						   LogMessages.ServiceListenerRegistry_4,
						   desc.getClassName(),
						   desc.getPluginId()));
       		}
        	descs.add(desc);
        }
    	
    	return descs;
    }
    
    
    /**
     * @return the service listeners that will be notified for the given service
     */
    public ServiceListenerDescriptor[] getServiceListeners(String svcType) {
    	// Returns null, not an empty array, when no listener names the type; otherwise a new array
    	// in registration order.
    	ServiceListenerDescriptor[] descs = null;
    	List svcListenerDescs = (List)listenersBySvc.get(svcType);
    	if (svcListenerDescs != null) {
    		descs = new ServiceListenerDescriptor[svcListenerDescs.size()];
    		svcListenerDescs.toArray(descs);
    	}
    	
    	return descs;
    }
}
