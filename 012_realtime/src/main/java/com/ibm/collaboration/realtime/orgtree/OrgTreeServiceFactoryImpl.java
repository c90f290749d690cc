/*
 * Hands out one OrgTreeService per RtcSession, keeps it in a map, and disposes of it when that
 * session signs out. The preference orgTreeServiceImpl chooses the implementation: the
 * LocalOrgTreeService class name selects a single local service shared by all sessions, and any
 * other value gets a new RemoteOrgTreeService for the session. Every service shares one lazily
 * built cache provider, which is enabled by the orgTreeCacheExpirationTime property and backed by
 * an XML file.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

public class OrgTreeServiceFactoryImpl implements OrgTreeServiceFactory, SigninListener {
    private static final Logger logger = Logger.getLogger(OrgTreeServiceFactoryImpl.class.getPackage().getName());
    
    /**
     * Maps each session to the service handed out for it. Several sessions can map to the same
     * local service.
     */
    private final HashMap<RtcSession, OrgTreeService> svcCache = new HashMap<RtcSession, OrgTreeService>();
    private LocalOrgTreeService localOrgTreeService;
    private OrgTreeCacheProvider orgTreeCacheProvider;
    private final HashMap<String, EclipseOrgTreePropertyProvider> propProviders = 
        new HashMap<String, EclipseOrgTreePropertyProvider>();
    
    /**
     * The signin listener is registered only when a session has no cached service yet, so it is
     * added once per session, until sign-out removes that session's entry.
     */
    public OrgTreeService getOrgTreeService(RtcSession session) {
        OrgTreeService svc = svcCache.get(session);
        if (svc == null) {
        	// Listen to session signin/signout events so when client signs out we dispose the svc
            session.addSigninListener(this);
            
            CommunityInternal comm = CommunityUtil.getCommunityByRtcSession(session);
            IPreferencesService prefs = Platform.getPreferencesService();
            String svcClsName = prefs.getString("com.ibm.collaboration.realtime.directory.sametime", "orgTreeServiceImpl", null, null); //$NON-NLS-1$ //$NON-NLS-2$
            
            // tell OrgTreeProps about the Eclipse prefs service
            OrgTreeProps.setOrgTreePropertyProvider(getEclipseOrgTreePropertyProvider(comm));
            
            // use the local org tree service if configured, otherwise the remote one
            if (LocalOrgTreeService.class.getName().equals(svcClsName))  {
                // Only one local service exists, and it is built with the community of the first
                // session that asks. Later sessions reuse it whatever their community.
                svc = getLocalOrgTreeService(comm);
            } else {
                svc = new RemoteOrgTreeService(comm, getOrgTreeCacheProvider());
            }
            if (logger.isLoggable(Level.FINE))
                logger.fine(NLS.bind(LogMessages.orgtree_service_name, svc));
            
            svcCache.put(session, svc);           
        }
        return svc;
    }

    
    public void signedIn(SigninEvent event) {
    }


    public void signedOut(SigninEvent event) {
        RtcSession session = event.getSession();
        OrgTreeService svc = svcCache.remove(session);
        // The service is disposed only if no other session still maps to it, which keeps the
        // shared local service alive while any session uses it. Dispose clears its listeners.
        if (svc instanceof BaseOrgTreeService && !svcCache.containsValue(svc))
            ((BaseOrgTreeService)svc).dispose();
    }

 
    
    /**
     * Keeps one property provider per community id and reuses it across sessions of that
     * community.
     */
    private EclipseOrgTreePropertyProvider getEclipseOrgTreePropertyProvider(CommunityInternal community) {
        EclipseOrgTreePropertyProvider epp = propProviders.get(community.getId());
        if (epp == null) {
            epp = new EclipseOrgTreePropertyProvider(community);
            propProviders.put(community.getId(), epp);
        }
        return epp;
    }


    private LocalOrgTreeService getLocalOrgTreeService(CommunityInternal community) {
        if (localOrgTreeService == null) {         
        	localOrgTreeService = new LocalOrgTreeService(community, getOrgTreeCacheProvider());
        }
        return localOrgTreeService;
    }

    /**
     * The default expiration is 7*24*60*60*1000 = 604,800,000 ms, which is seven days and fits in
     * an int. Any value above -1, 0 included, turns caching on, and here the value only decides
     * that and is logged. If caching is off or creation fails, the field stays null and the check
     * runs again on the next call.
     */
    public synchronized OrgTreeCacheProvider getOrgTreeCacheProvider() {
        if (orgTreeCacheProvider == null) {
            long exp = OrgTreeProps.getPropertyAsLong("orgTreeCacheExpirationTime", 7 * 24 * 60 * 60 * 1000); //$NON-NLS-1$
            if (exp > -1) {
                // caching enabled
                File stateLocation = Platform.getStateLocation(Platform.getBundle("com.ibm.collaboration.realtime.directory.sametime")).toFile(); //$NON-NLS-1$
                String xmlFileName = OrgTreeProps.getProperty("orgTreeCacheFileName", "orgtree-cache.xml"); //$NON-NLS-1$ //$NON-NLS-2$
                File orgTreeFile = new File(stateLocation, xmlFileName);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(MessageFormat.format("OrgTree cache enabled using path [{0}] and expiration time [{1}]", orgTreeFile.getAbsolutePath(), exp)); //$NON-NLS-1$
                }
                try {
                    orgTreeCacheProvider = new XmlOrgTreeCacheProvider(orgTreeFile);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception creating XmlOrgTreeCacheProvider", e); //$NON-NLS-1$
                }
                    
                
            } 
            if (orgTreeCacheProvider == null && logger.isLoggable(Level.FINE)) {
               logger.fine("OrgTree caching is disabled"); //$NON-NLS-1$
            }
        }
        return orgTreeCacheProvider;
    }
}
