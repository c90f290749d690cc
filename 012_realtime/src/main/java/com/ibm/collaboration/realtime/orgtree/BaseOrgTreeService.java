package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Base implementation of the {@link OrgTreeService} which provides some common services to 
 * implementations, including listener notification.
 *
 */
public abstract class BaseOrgTreeService implements OrgTreeService {
    private static final Logger logger = Logger.getLogger(BaseOrgTreeService.class.getPackage().getName());
    
    protected ArrayList<OrgNode> EMPTY_NODES = new ArrayList();
    /** the registered listeners */
    protected ArrayList<OrgTreeServiceListener> svcListeners = new ArrayList<OrgTreeServiceListener>(5);
    /** the community */
    protected CommunityInternal community;
    /** client provided cache provider, or null if caching not enabled */
    protected OrgTreeCacheProvider cacheProvider;
    
    /**
     * Construct a new service instance associated with the specified community
     * @param community the community instance associated with this service
     * @param cacheProvider the cache provider or null for none
     */
    public BaseOrgTreeService(CommunityInternal community, OrgTreeCacheProvider cacheProvider) {
        this.community = community;
        this.cacheProvider = cacheProvider;
    }

    public void setOrgTreeCacheProvider(OrgTreeCacheProvider provider) {
        this.cacheProvider = provider;
    }
    
    public OrgTreeCacheProvider getOrgTreeCacheProvider() {
    	return cacheProvider;
    }

    
    /**
     * Register an OrgTreeServiceListener, if not already registered.
     * @param listener the listener to register
     */
    public void addOrgTreeServiceListener(OrgTreeServiceListener listener) {
        // Check and add happen under one lock, so a listener is never registered twice and gets
        // each event once.
        synchronized (svcListeners) {
            if (!svcListeners.contains(listener)) {
                svcListeners.add(listener);
            }
        }
    }
    
    /**
     * Remove a previously registered OrgTreeServiceListener, if present.
     * @param listener the listener to remove
     */
    public void removeOrgTreeServiceListener(OrgTreeServiceListener listener) {
        synchronized (svcListeners) {
            if (svcListeners.contains(listener))
                svcListeners.remove(listener);
        }
    }
    
    /**
     * Check if a previously registered OrgTreeServiceListener is already registered
     * @param listener the listener to check
     */
    public boolean containsOrgTreeServiceListener(OrgTreeServiceListener listener) {
        return svcListeners.contains(listener);
    }
    
    /**
     * Dispose the service.
     */
    public void dispose() {
        // Only clears listeners; afterwards queries fail in checkListeners until a listener is
        // added again.
        synchronized (svcListeners) {
            svcListeners.clear();
        }
    }
    
    /**
     * Notify all registered listeners of the specified event.
     * @param e the event to notify with
     */
    protected void notifyListeners(OrgTreeServiceEvent e) {
        // Listeners are notified from a copy, so one can add or remove listeners during its
        // callback without breaking the loop.
        @SuppressWarnings("unchecked")
        ArrayList<OrgTreeServiceListener> listeners;
        synchronized (svcListeners) {
            listeners = (ArrayList<OrgTreeServiceListener>)svcListeners.clone();
        }
        for (OrgTreeServiceListener l: listeners) {
            // A listener that throws is logged with its class name, and delivery to the remaining
            // listeners continues.
            try {
                l.handleOrgTreeServiceEvent(e);
                
            } catch (Throwable t) {
                logger.log(Level.WARNING, 
                           NLS.bind(LogMessages.warn_orgtree_unhandled_exception, l.getClass().getName()), t);
            }
        }
    }
    
    /**
     * Check if there are any listeners registered, throwing an IllegalStateException if not.
     * @throws IllegalStateException if no listeners are registered
     */
    protected void checkListeners() {
        // Query methods call this before scheduling work, so no result is fetched when nobody is
        // registered to receive it.
        if (svcListeners == null || svcListeners.size() == 0) {
            throw new IllegalStateException(LogMessages.info_orgtree_no_listener);
        }
    }

    
}
