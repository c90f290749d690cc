/*
 * Wraps one plugin configuration element and reads its name, type and impl attributes when
 * constructed. getService creates the impl object on first use through the Eclipse extension
 * mechanism and caches it. createService builds an object without reading or filling that cache.
 */
package com.ibm.rtc.meetings.services;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This is an internal representation of the service contributed
 * by a plugin.
 *
 */

public class ServiceDescriptor {		
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_IMPL = "impl";
	private static final String ATTRIBUTE_NAME = "name";
	
	protected IConfigurationElement element = null;
    protected String displayName = null;
    protected String serviceType = null;
    protected String serviceClass = null;
    /**
     * Nothing in this class sets it, so getIsSingleton returns false unless a subclass assigns it.
     */
    protected boolean singleton = false;
    protected Object service = null;
    
    public ServiceDescriptor(IConfigurationElement element){
        this.element = element;
        displayName = element.getAttribute(ATTRIBUTE_NAME);
        serviceType = element.getAttribute(ATTRIBUTE_TYPE);
        serviceClass = element.getAttribute(ATTRIBUTE_IMPL);
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceImplClass() {
        return serviceClass;
    }

    public boolean getIsSingleton() {
        return singleton;
    }
    
    public Object getService(){
    	// A failed creation leaves the cache null, so the next call tries again.
    	if (service == null)
    		service = createService();
    	return service;
    }
    
    public Object createService(){
    	Object service = null;
		try {
			service = element.createExecutableExtension(ATTRIBUTE_IMPL);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return service;
    	
    }

}
