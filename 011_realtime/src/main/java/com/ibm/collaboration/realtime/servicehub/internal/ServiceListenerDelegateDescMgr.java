/*
 * Collects listener delegate descriptors from one extension point that a subclass names, once at
 * construction. For each configuration element of each extension, the subclass builds a
 * descriptor, which is logged and appended. The resulting array is then served by
 * getServiceListenerDescriptors.
 */
package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public abstract class ServiceListenerDelegateDescMgr {
	// Logger for this class (use name of package for "parent" logger)
        private static final Logger logger = Logger.getLogger(ServiceListenerDelegateDescMgr.class.getPackage().getName());
	
	private ServiceListenerDelegateDesc[] svcListenerDescs;

	/**
	 * Runs buildRegistry inside the base constructor, so the subclass's getExtensionPoint and
	 * getServiceListenerDesc run before the subclass's own field initializers and constructor
	 * body; they must not depend on subclass instance state.
	 */
	protected ServiceListenerDelegateDescMgr() {
		buildRegistry();
	}
	
	private void buildRegistry() {
		List descs = processServiceListenerExtensions();
		// Copies the list into a typed array ordered by extension, then by element within each
		// extension.
		svcListenerDescs = (ServiceListenerDelegateDesc[])descs.toArray(new ServiceListenerDelegateDesc[descs.size()]);
	}
	
	protected ServiceListenerDelegateDesc[] getServiceListenerDescriptors()	{
		return svcListenerDescs;
	}
	
    protected ArrayList	processServiceListenerExtensions()
    {
    	ArrayList svcListenerDescs = new ArrayList();
    	
	    IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extPoint = registry.getExtensionPoint(getExtensionPoint());
        
        IExtension[] extensions = extPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            IExtension ext = extensions[i];
            IConfigurationElement[] configElmts = ext.getConfigurationElements();
            for (int j = 0; j < configElmts.length; j++) {
            	ServiceListenerDelegateDesc svcListenerDesc = getServiceListenerDesc(configElmts[j]);
            	
        		if (logger.isLoggable(Level.FINE))
				{
        			String bundleId = svcListenerDesc.getBundleId();
        			String clazz = svcListenerDesc.getClassName();
					String[] args = new String[] { getExtensionPoint(), clazz, PlatformUtil.getBundleStateDesc(bundleId) };
					logger.fine(NLS.bind("Processing [{0}] extender [{1}] bundleState [{2}]", args));
				}
        		
        		// add to our list
        		svcListenerDescs.add(svcListenerDesc);
            }
        }
    	
    	return svcListenerDescs;
    }

	/**
	 * Called once per configuration element; whatever it returns is added to the list as is.
	 */
	protected abstract ServiceListenerDelegateDesc getServiceListenerDesc(IConfigurationElement configElement);

	protected abstract String getExtensionPoint();
}
