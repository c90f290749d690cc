/*
 * Wraps one community's Sametime session to hand out user, group, group-content and group-size
 * lookups, each built on a fresh resolver or getter from the session's lookup component.
 * Construction watches the server's attributes for the key 12000, whose string value becomes the
 * user-info servlet URI, and records whether the server reports version 7500 or higher. User
 * attribute queries go through a user-info service created lazily on first use. That service is
 * built with whatever URI is known then, taken from the plugin's userInfoUrl setting first and
 * from the server attribute otherwise.
 */
package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.directory.sametime.SametimeDirectoryPlugin;
import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AttributeListener;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.WatchList;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.Login;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.lookup.GroupContentGetter;
import com.lotus.sametime.lookup.GroupSizeGetter;
import com.lotus.sametime.lookup.LookupService;
import com.lotus.sametime.lookup.Resolver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class SametimeDirectoryService implements DirectoryService2
{
    private static final int SAMETIME_75_SERVER = 7500;

    /**
     * Attribute key that is both added to the awareness filter and matched in attrChanged; its
     * string value is parsed as the user-info servlet URI.
     */
    private static final int VPCONFIG_USER_INFO_TEMPLATE_FLAG = 12000;
    /**
     * Milliseconds that getUserInfoService sleeps when no URI is known yet, giving the server
     * attribute time to arrive.
     */
    private static int USER_INFO_URI_TIMEOUT = 10000;

    private final CommunityInternal m_community;
    private static final Logger s_logger =
                                          Logger.getLogger(SametimeDirectoryService.class.getPackage().getName());
    /**
     * Set from the userInfoUrl setting in getUserInfoService or from the server attribute in
     * attrChanged; a bad value in either place is logged and leaves the field as it was.
     */
    private URI m_userInfoServletUri;
    /**
     * Cleared in init for servers older than SAMETIME_75_SERVER; read only by queryUserAttributes.
     */
    private boolean queryUserInfo = true;
    /**
     * Created once, under the lock in getUserInfoService, and then reused by every listener and
     * query call.
     */
    private SametimeUserInfoService m_userInfoSvc;
    private STSession m_stSession;
    private boolean m_useBlueGroupAdapter=false;
    
    private final String MESSAGING="messaging.ibm.com";
    
    public static final String PROP_ENABLE_IBM_PUBLIC_GROUP_ADAPTER="enableIbmPublicGroupAdapter";

    public SametimeDirectoryService(CommunityInternal community)
    {
        m_community = community;
        // Must be assigned before init, which reads every component it uses from this session.
        m_stSession=(STSession)m_community.getRtcSession().getProtocolSession();
        init();
    }

    private void init()
    {
        Login login=((CommunityService)m_stSession.getCompApi("com.lotus.sametime.community.STBase")).getLogin();
        STServer server=login.getServer();
        AwarenessService awSvc=(AwarenessService)m_stSession.getCompApi("com.lotus.sametime.awareness.AwarenessComp");
        WatchList wl=awSvc.createWatchList();
        wl.addAttrListener(new AttributeListenerAdapter());
        // Adds key 12000 to the awareness attribute filter and then watches the server, so
        // attrChanged can receive the server's user-info URI attribute.
        awSvc.addToAttrFilter(new int[]
            {VPCONFIG_USER_INFO_TEMPLATE_FLAG});
        wl.addItem(server);
        
        // queryUserInfo starts true, so it stays true only for servers that isNewServer accepts.
        if (!isNewServer(login))
        {
            // do not query the new user info servlet if not a new server
            queryUserInfo = false;
        }
        if (m_useBlueGroupAdapter)
        {
          if (s_logger.isLoggable(Level.FINE))
            s_logger.log(Level.FINE,LogMessages.SametimeLookupUsingBlueAdapter); //$NON-NLS-1$
        }
    }
    

    /**
     * @return whether the server is version 7.5 or newer
     */
    private boolean isNewServer(Login login)
    {
        // Only the low 16 bits of the reported version are compared, cast to short: low bits
        // 0x1D4C (7500) count as new, 0x1B58 (7000) as old, and any value from 0x8000 up turns
        // negative and counts as old.
        boolean isNew;
        if (((short) (login.getServerVersion() & 0xFFFF)) < SAMETIME_75_SERVER)
            isNew = false;
        else
            isNew = true;
        return isNew;
    }

    public Lookup createUserLookup()
    {
        // Unlike the two-flag overload, the first resolver flag is fixed to false and the second
        // comes from the exhaustiveSearch preference; the trailing true, false select users rather
        // than groups.
        Resolver lookMe = ((LookupService)m_stSession.getCompApi("com.lotus.sametime.lookup.LookupComp")).createResolver(
                false, exhaustiveSearch(), true, false);
        return new SametimeLookup(lookMe, false);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService#createUserLookup(boolean, boolean)
     */
    public Lookup createUserLookup(boolean partialMatch, boolean collate)
    {
        LookupService lookupService = ((LookupService)m_stSession.getCompApi("com.lotus.sametime.lookup.LookupComp"));
        // Both caller flags go straight to the resolver, and partialMatch is also handed to
        // SametimeLookup.
        Resolver lookMe = lookupService.createResolver(partialMatch, collate, true, false);
        return new SametimeLookup(lookMe, partialMatch);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService#createGroupLookup()
     */
    public Lookup createGroupLookup()
    {
        Resolver lookMe = ((LookupService)m_stSession.getCompApi("com.lotus.sametime.lookup.LookupComp")).createResolver(
                false, exhaustiveSearch(), false, true);
        // The trailing resolver flags false, true select groups, and m_useBlueGroupAdapter is
        // passed along to SametimeLookup.
        return new SametimeLookup(lookMe, false, m_useBlueGroupAdapter);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService#createGroupLookup(boolean, boolean)
     */
    public Lookup createGroupLookup(boolean partialMatch, boolean collate)
    {
        Resolver lookMe = ((LookupService)m_stSession.getCompApi("com.lotus.sametime.lookup.LookupComp")).createResolver(
                partialMatch, collate, false, true);
        // Passes false to SametimeLookup whatever partialMatch is; the caller's flags reach only
        // the resolver.
        return new SametimeLookup(lookMe, false, m_useBlueGroupAdapter);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService#createGroupContentLookup()
     */
    public GroupContentLookup createGroupContentLookup()
    {
        // Each call creates its own GroupContentGetter from the lookup component.
        GroupContentGetter lookMe = ((LookupService)m_stSession.getCompApi("com.lotus.sametime.lookup.LookupComp")).createGroupContentGetter();
        return new SametimeLookup(lookMe, m_useBlueGroupAdapter);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService2#createGroupSizeLookup()
     */
    public GroupSizeLookup createGroupSizeLookup()
    {
        // Each call gets its own GroupSizeGetter; the wrapper attaches its adapter listener to it
        // on construction.
        GroupSizeGetter lookMe = ((LookupService)m_stSession.getCompApi("com.lotus.sametime.lookup.LookupComp")).createGroupSizeGetter();
        return new SametimeGroupSizeLookup(lookMe);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService#addUserInfoLookupListener(com.ibm.collaboration.realtime.contacts.search.UserLookupListener)
     */
    public void addUserInfoLookupListener(UserLookupListener listener)
    {
        // May block for USER_INFO_URI_TIMEOUT on the first call if no URI is known yet.
        getUserInfoService().addUserInfoLookupListener(listener);
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryService#removeUserInfoLookupListener(com.ibm.collaboration.realtime.contacts.search.UserLookupListener)
     */
    public void removeUserInfoLookupListener(UserLookupListener listener)
    {
        getUserInfoService().removeUserInfoLookupListener(listener);
    }

    /*
     * Returns whether complete(exhaustive) search should be used for the
     * lookups. Value depends upon the preferences.
     */
    private boolean exhaustiveSearch()
    {
        // Reads the boolean exhaustiveSearch in the plugin's preference node; it is true when
        // unset.
        return Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.directory.sametime",
                                                    "exhaustiveSearch", true, null);
    }

    /**
     * Query the user information. Nothing is queried on older servers unless
     * a userinfo lookup servlet is configured.
     * 
     * @param id
     *            user id.
     */
    public void queryUserAttributes(String id, String[] attributes)
    {
        if (s_logger.isLoggable(Level.FINE))
            s_logger.log(Level.FINE, LogMessages.SametimeDirectoryService_0 + id);
        // On a pre-7.5 server the query goes ahead only when userInfoUrl is configured; otherwise
        // the call logs and returns without notifying listeners.
        if (!queryUserInfo)
        {
            String infoUrl = SametimeDirectoryPlugin.getDefault().getString("userInfoUrl"); //$NON-NLS-1$
            if (infoUrl == null || infoUrl.length() == 0)
            {
                if (s_logger.isLoggable(Level.INFO))
                    s_logger.log(Level.INFO, LogMessages.info_SametimeDirectoryService_2);
                return;
            }
        }
        // The id becomes an STUser whose other fields are empty strings; the attribute names pass
        // through unchanged.
        STUser user = getSTUser(id);
        getUserInfoService().queryUserInfo(user,attributes);
    }

    /**
     * Accessor for the user info lookup service.
     */
    private synchronized SametimeUserInfoService getUserInfoService()
    {
        // Synchronized so concurrent first callers build only one service; the lock is held
        // through the sleep below, so other callers wait too.
        if (m_userInfoSvc == null)
        {
            // A configured URL takes precedence over one received through
            // the server attribute.
            String infoUrl = SametimeDirectoryPlugin.getDefault().getString("userInfoUrl"); //$NON-NLS-1$
            // A configured URL is tried first and overwrites any URI already received from the
            // server.
            if (infoUrl != null && infoUrl.length() > 0)
            {
                try
                {
                    m_userInfoServletUri = new URI(infoUrl);
                }
                catch (URISyntaxException ex)
                {
                    if (s_logger.isLoggable(Level.WARNING))
                        s_logger.log(Level.WARNING, ex.getMessage(), ex);
                }
            }
            // Delay querying while waiting for the attribute to get set.
            if (m_userInfoServletUri == null)
            {
                // Runs only when neither source has produced a URI; an interrupt ends the wait
                // early and is logged, and the service is still built.
                try
                {
                    Thread.sleep(USER_INFO_URI_TIMEOUT);
                }
                catch (InterruptedException ex)
                {
                    if (s_logger.isLoggable(Level.WARNING))
                        s_logger.log(Level.WARNING, ex.getMessage(), ex);
                }
            }

            // The service gets the URI as it stands now, possibly still null; later attribute
            // updates change only the field, not this already-built service.
            m_userInfoSvc = new SametimeUserInfoService(m_community, m_userInfoServletUri);
        }
        return m_userInfoSvc;
    }

    /*
     * Return the STUser object for the given id.
     * 
     * @param id
     * 
     * @return
     */
    private STUser getSTUser(String id)
    {
        STId stId = new STId(id, ""); //$NON-NLS-1$
        return new STUser(stId, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Inner class attribute listener. Currently listens for just the vpconfig
     * attribute change.
     */
    private class AttributeListenerAdapter implements AttributeListener
    {

        /* (non-Javadoc)
         * @see com.lotus.sametime.awareness.AttributeListener#attrChanged(com.lotus.sametime.awareness.AttributeEvent)
         */
        public void attrChanged(AttributeEvent attrEvent)
        {
            // Ignores every attribute except key 12000; if several arrive in one event, the last
            // parsable one wins.
            STExtendedAttribute[] attributes = attrEvent.getAttributeList();
            for (int i = 0; i < attributes.length; i++)
            {
                STExtendedAttribute attribute = attributes[i];
                if (attribute.getKey() == VPCONFIG_USER_INFO_TEMPLATE_FLAG)
                {
                    if (s_logger.isLoggable(Level.FINE))
                        s_logger.log(Level.FINE, LogMessages.SametimeDirectoryService_6);
                    try
                    {
                        m_userInfoServletUri = new URI(attribute.getString());
                    }
                    catch (URISyntaxException ex)
                    {
                        if (s_logger.isLoggable(Level.WARNING))
                            s_logger.log(Level.WARNING, ex.getMessage(), ex);
                    }
                }
            }
        }

        /* (non-Javadoc)
         * @see com.lotus.sametime.awareness.AttributeListener#attrRemoved(com.lotus.sametime.awareness.AttributeEvent)
         */
        public void attrRemoved(AttributeEvent arg0)
        {
        // noop
        }

        /* (non-Javadoc)
         * @see com.lotus.sametime.awareness.AttributeListener#attrContentQueried(com.lotus.sametime.awareness.AttributeEvent)
         */
        public void attrContentQueried(AttributeEvent arg0)
        {
        // noop
        }

        /* (non-Javadoc)
         * @see com.lotus.sametime.awareness.AttributeListener#queryAttrContentFailed(com.lotus.sametime.awareness.AttributeEvent)
         */
        public void queryAttrContentFailed(AttributeEvent arg0)
        {
        // noop
        }
    }
}
