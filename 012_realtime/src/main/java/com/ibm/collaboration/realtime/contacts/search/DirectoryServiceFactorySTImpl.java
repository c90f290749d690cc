/*
 * Hands out one SametimeDirectoryService per RtcSession, cached in a map keyed by the session. The
 * first request for a session registers this factory as that session's sign-in listener, stores
 * the sign-in host name and the session itself as properties on the underlying STSession, and
 * builds the service from the session's community. Signing out drops the cached entry, so the next
 * request for that session builds a fresh service.
 */
package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SigninEvent;
import com.ibm.collaboration.realtime.SigninListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.lotus.sametime.core.comparch.STSession;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal implementation of the directory service factory API.
 * <p>
 */
public class DirectoryServiceFactorySTImpl implements DirectoryServiceFactory, SigninListener
{
    /**
     * Entries are added only in getDirectoryService and removed only in signedOut.
     */
    private final Map svcCache = new HashMap();

    static final String SESSION_PROP_RTC = "rtcsession";

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory#getDirectoryService(com.ibm.collaboration.realtime.RtcSession)
     */
    public DirectoryService getDirectoryService(RtcSession session)
    {
        SametimeDirectoryService dirService = (SametimeDirectoryService) svcCache.get(session);
        if (dirService == null)
        {
            session.addSigninListener(this);
            setSessionProperties((STSession)session.getProtocolSession(), session);
            CommunityInternal comm = CommunityUtil.getCommunityByRtcSession(session);
            dirService = new SametimeDirectoryService(comm);
            svcCache.put(session, dirService);
        }
        return dirService;
    }
    
    private void setSessionProperties(STSession stsession, RtcSession session)
    {
        // Set the session_host property and make the RtcSession reachable
        // from the STSession.
        stsession.setSessionProperty("session_host", session.getSigninInfo().getHostName());
        // Same key as SESSION_PROP_RTC, so code holding only the STSession can reach the
        // RtcSession through this property.
        stsession.setSessionProperty("rtcsession", session);
    }

    public void signedIn(SigninEvent e)
    {
        // noop
    }

    public void signedOut(SigninEvent e)
    {
        // Remove the cached Directory Service in this factory
        RtcSession session = e.getSession();
        svcCache.remove(session);
    }
}
