/*
 * Answers requests for a person's directory attributes through the Sametime user info component.
 * Each getDirectoryInfo call creates a SametimeUserInfoListener that registers with the shared
 * userInfoService. If the session's person cache already holds the person, it queries that user
 * directly; otherwise it first resolves the id through the lookup service and queries once
 * resolution succeeds. String fields of the result become a DirectoryInfoImpl for the caller's
 * listener, and failures go to directoryInfoRetrieveFailed. setSametimeSession must run first so
 * that userInfoService is set.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.Lookup;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.DirectoryInfo;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.userinfo.UserInfoEvent;
import com.lotus.sametime.userinfo.UserInfoField;
import com.lotus.sametime.userinfo.UserInfoListener;
import com.lotus.sametime.userinfo.UserInfoService;
import com.lotus.sametime.userinfo.UserInfoStringField;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DirectoryInfoServiceImpl extends AbstractSametimeService
                implements DirectoryInfoService {
        // -------------------------------------------------------------------
        // ---------- Static variables ----------
        // -------------------------------------------------------------------
        private static final Logger logger = Logger.getLogger(DirectoryInfoServiceImpl.class.getName());

        // -------------------------------------------------------------------
        // ---------- Instance variables ----------
        // -------------------------------------------------------------------
        private UserInfoService userInfoService;

        // -------------------------------------------------------------------
        // ---------- Constructors ----------
        // -------------------------------------------------------------------
        public DirectoryInfoServiceImpl() {
                // Holds no state of its own; everything is set up in setSametimeSession.
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(DirectoryInfoServiceImpl.class.getName(), "DirectoryInfoServiceImpl()");
                }
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(DirectoryInfoServiceImpl.class.getName(), "DirectoryInfoServiceImpl()");
                }
        }

        // -------------------------------------------------------------------
        // ---------- Public command methods ----------
        // -------------------------------------------------------------------
        public void setSametimeSession(SametimeSession session) {
                // Called first because the lines below read the inherited sametimeSession rather
                // than the parameter.
                super.setSametimeSession(session);
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(DirectoryInfoServiceImpl.class.getName(), "setSametimeSession(session)");
                }
                
                // Get the sametime API
                STSession stSession = SessionUtil.getSTSession(sametimeSession);
                // getCompApi can return null when the component is not loaded yet; it is then
                // loaded, and the lookup is repeated in every case.
                userInfoService = (UserInfoService)stSession.getCompApi("com.lotus.sametime.userinfo.UserInfoComp");
                if (userInfoService == null) {
                        stSession.loadComponents(new String[] { "com.lotus.sametime.userinfo.UserInfoComp" });
                }
                userInfoService = (UserInfoService)stSession.getCompApi("com.lotus.sametime.userinfo.UserInfoComp"); 
        }

        /* (non-Javadoc)
         * @see com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoService#getDirectoryInfo(java.lang.String, com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoListener)
         */
        public void getDirectoryInfo(String personId, DirectoryInfoListener listener) {
                // Returns right away; the outcome reaches the listener later through a callback.
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(DirectoryInfoServiceImpl.class.getName(), "getDirectoryInfo(personId, listener)", personId);
                }               
                
                // The constructor registers with userInfoService before queryUserInfo sends
                // anything, so no reply can arrive unheard.
                new SametimeUserInfoListener(personId, listener).queryUserInfo();
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(DirectoryInfoServiceImpl.class.getName(), "getDirectoryInfo(personId, listener)", personId);
                }               
        }

        // ---------- Listener objects ----------
        private class SametimeUserInfoListener 
                        implements UserInfoListener, LookupListener {
                /**
                 * One instance per request. It stays registered with the shared userInfoService
                 * until a query result or a query failure for its user arrives, or its lookup fails.
                 */
                private String personId;
                /**
                 * Caller's callback, which receives either the directory info or a failure
                 * carrying personId.
                 */
                private DirectoryInfoListener listener;

                /**
                 * The user being queried; it is null until the cache hit or the lookup sets it.
                 * Because every registered instance hears every user info event, events for other
                 * users are filtered by comparing against this, and while it is null no event
                 * matches.
                 */
                private STUser stUser;

                /**
                 * Each request gets its own instance, so concurrent requests for different people
                 * keep separate state on the shared service.
                 */
                public SametimeUserInfoListener(String personId, DirectoryInfoListener listener) {
                        if (logger.isLoggable(Level.FINER)) {
                                logger.entering(SametimeUserInfoListener.class.getName(), "SametimeUserInfoListener(personId, listener)", personId);
                        }               

                        this.personId = personId;
                        this.listener = listener;

                        // Registration happens here rather than in queryUserInfo, so the instance
                        // listens before any query is sent.
                        userInfoService.addUserInfoListener(this);
                        
                        if (logger.isLoggable(Level.FINER)) {
                                logger.exiting(SametimeUserInfoListener.class.getName(), "SametimeUserInfoListener(personId, listener)", personId);
                        }               
                }

                /**
                 * Takes one of two paths: a cached person is queried at once, and an unknown id is
                 * resolved first, with the query sent from handleLookupEvent.
                 */
                public void queryUserInfo() {
                        if (logger.isLoggable(Level.FINER)) {
                                logger.entering(SametimeUserInfoListener.class.getName(), "queryUserInfo()");
                        }               

                        Person person = sametimeSession.getPersonCache().getPerson(personId);
                        if (person != null) {
                                // The cached Person is cast to PersonImpl so PersonUtil can
                                // produce the STUser to query.
                                stUser = PersonUtil.getSTUser((PersonImpl)person);
                                
                                userInfoService.queryUser(stUser);
                        } else {
                                // resolve the person and then get directory info
                                LookupService ls = (LookupService)SessionUtil.getSametimeService("lookup", sametimeSession);
                                // This instance also acts as the lookup listener, so the result
                                // comes back to handleLookupEvent.
                                Lookup lookup = ls.createUserLookup(true);
                                lookup.addLookupListener(this);
                                lookup.lookup(personId);
                        }       
                        
                        if (logger.isLoggable(Level.FINER)) {
                                logger.exiting(SametimeUserInfoListener.class.getName(), "queryUserInfo()");
                        }               
                }

                // ---------- UserInfoListener methods ----------
                public void userInfoQueried(UserInfoEvent evt) {
                        // Events for users other than stUser are ignored and leave this instance
                        // registered.
                        if (logger.isLoggable(Level.FINER)) {
                                logger.entering(SametimeUserInfoListener.class.getName(), "userInfoQueried(evt)", evt.getId());
                        }       
                        
                        if (evt.getUserId().equals(stUser)) {
                                UserInfoField [] queryResult = evt.getQueryResult();
                                // Only string fields are kept. Example: a result with three
                                // fields, two of them UserInfoStringField, gives a two-entry map;
                                // if a name repeats, the later value replaces the earlier one.
                                Map<String,String> attributes = new HashMap<String,String>(queryResult.length);
                                for (int i=0; i<queryResult.length; i++) {
                                        UserInfoField field = queryResult[i];
                                        if (field instanceof UserInfoStringField) {
                                                attributes.put(field.getName(), ((UserInfoStringField)field).getContentAsString());
                                        }
                                }
                                DirectoryInfo dirInfo = new DirectoryInfoImpl(personId, attributes);
                                listener.directoryInfoRetrieved(dirInfo);
                                // Deregisters after delivering, so later events for the same user
                                // from other requests no longer reach this instance.
                                userInfoService.removeUserInfoListener(this);
                        }

                        if (logger.isLoggable(Level.FINER)) {
                                logger.exiting(SametimeUserInfoListener.class.getName(), "userInfoQueried(evt)", evt.getId());
                        }               
                }

                /**
                 * Failures are matched to the user the same way as results; the error carries
                 * personId and the event id.
                 */
                public void userInfoQueryFailed(UserInfoEvent evt) {
                        if (logger.isLoggable(Level.FINER)) {
                                logger.entering(SametimeUserInfoListener.class.getName(), "userInfoQueryFailed(evt)", evt.getId());
                        }               
                        
                        if (evt.getUserId().equals(stUser)) {
                                listener.directoryInfoRetrieveFailed(personId, new SametimeError("Unable to query user info for id = " + personId, evt.getId()));
                                userInfoService.removeUserInfoListener(this);                                   
                        }

                        if (logger.isLoggable(Level.FINER)) {
                                logger.exiting(SametimeUserInfoListener.class.getName(), "userInfoQueryFailed(evt)", evt.getId());
                        }               
                }

                // ---------- LookupListener methods ----------
                public void handleLookupEvent(LookupEvent event) {
                        // Lookup event types other than 1 and 2 are ignored, and the instance
                        // stays registered with userInfoService.
                        if (logger.isLoggable(Level.FINER)) {
                                logger.entering(SametimeUserInfoListener.class.getName(), "handleLookupEvent(event)", event.getType());
                        }               
                        
                        // type 1: person resolved, type 2: resolution failed
                        if (event.getType() == 1) {
                                // Only the first resolved person is used, even if the lookup
                                // returned several.
                                Person person = event.getPersons()[0];
                                stUser = PersonUtil.getSTUser((PersonImpl)person);
                                
                                // The query result then arrives in userInfoQueried, matched by the
                                // stUser set just above.
                                userInfoService.queryUser(stUser);
                        } else if (event.getType() == 2) {
                                // Resolution failed, so no query is sent; the caller is told and
                                // the instance deregisters right away.
                                listener.directoryInfoRetrieveFailed(personId, new SametimeError("Unable to resolve id = " + personId));
                                userInfoService.removeUserInfoListener(this);
                        }       
                        
                        if (logger.isLoggable(Level.FINER)) {
                                logger.exiting(SametimeUserInfoListener.class.getName(), "handleLookupEvent(event)", event.getType());
                        }               
                }
        }

}
