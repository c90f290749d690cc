/*
 * Picks the first configuration element of the first extension contributed to the userDataProvider
 * extension point, and builds a UserDataProviderExt from it on request. The constructor only
 * records that element. Every later extension or element is ignored.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExtension;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class UserDataProviderServiceImpl{
	private static final String EXT_POINT = "com.ibm.collaboration.realtime.people.userDataProvider";//$NON-NLS-1$
	private IConfigurationElement dataProviderConfig;
	final static Logger logger = Logger.getLogger(UserDataProviderServiceImpl.class.getName());
	boolean useExternalUserDataProvider= true;
    public UserDataProviderServiceImpl() {
    	//Processing the user data provider extension here
		IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IExtensionPoint userDataProviderPt = registry.getExtensionPoint(EXT_POINT);
		// If the extension point is absent, or has no extensions or elements, dataProviderConfig
		// stays null and getUserDataProvider returns null.
		if (userDataProviderPt != null) {
		   IExtension[] rtses = userDataProviderPt.getExtensions();
		   if(rtses.length>0) {
			   IExtension ext = rtses[0];
			   IConfigurationElement cfgElements[] = ext.getConfigurationElements();
			   if (cfgElements.length>0) {
				   dataProviderConfig = cfgElements[0];
			   }
		   }
		}
    }
    /**
     * Calls createExecutableExtension on each invocation, so every call builds a new extension
     * object before asking it for its provider. The result is null when no element was recorded or
     * when creation or the cast fails.
     */
    public UserDataProviderExt getUserDataProvider() {
    	UserDataProviderExt userDataProvider=null;
    	if (this.dataProviderConfig!=null) {
			try {
				UserDataProviderExtension extension = (UserDataProviderExtension)this.dataProviderConfig.createExecutableExtension("class"); //$NON-NLS-1$
				userDataProvider = extension.getUserDataProvider();
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Not getting the UserDataProvider implementation", e); //$NON-NLS-1$
				}
			}
		}
		return userDataProvider;
    }
}
