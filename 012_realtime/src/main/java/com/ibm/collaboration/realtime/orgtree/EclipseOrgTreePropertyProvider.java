package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Implementation of the {@link OrgTreePropertyProvider} which reads
 * properties from the Eclipse IPreferencesService. Properties are looked up in the
 * com.ibm.collaboration.realtime.orgtree preference node first, then in the
 * com.ibm.collaboration.realtime.directory.sametime preference node.
 */
class EclipseOrgTreePropertyProvider implements OrgTreePropertyProvider {
    private CommunityInternal community;

    EclipseOrgTreePropertyProvider(CommunityInternal community) {
        this.community = community;
    }

    /**
     * When bindAsLocalUser is set, the JNDI principal and credentials come from the signed-in
     * community user instead of preferences. Returns null if neither preference node has the
     * property.
     */
    public String getProperty(String propName) {
        // check to see if we should bind as the currently signed-in user.
        if ("java.naming.security.principal".equals(propName) && bindAsLocalUser()) { //$NON-NLS-1$
            return community.getUserId();
        }
        if ("java.naming.security.credentials".equals(propName) && bindAsLocalUser()) { //$NON-NLS-1$
            return community.getConfig().getPassword();
        }
        
        IPreferencesService prefs = Platform.getPreferencesService();
        // see if the property is set for the orgtree component
        String prop = prefs.getString("com.ibm.collaboration.realtime.orgtree", propName, null, null); //$NON-NLS-1$
        if (prop != null)
            return prop;
        // try looking for it under the com.ibm.collaboration.realtime.directory.sametime node
        prop = prefs.getString("com.ibm.collaboration.realtime.directory.sametime", propName, null, null); //$NON-NLS-1$ 
        return prop;
    }
    
    /**
     * Read on every call, so a preference change applies to the next lookup; defaults to false.
     */
    private boolean bindAsLocalUser() {
        IPreferencesService prefs = Platform.getPreferencesService();
        return prefs.getBoolean("com.ibm.collaboration.realtime.directory.sametime", "bindAsLocalUser", false, null); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
