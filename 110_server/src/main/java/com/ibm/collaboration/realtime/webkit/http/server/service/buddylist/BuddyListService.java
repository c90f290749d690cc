/*
 * Fetches a user's buddy list once per session and hands the result to every listener waiting for
 * it. getBuddyList asks the storage service for the attribute stored under STORAGE_KEY_BL, and
 * attrQueried parses the stored XML into a buddy list. For one particular result code, attrQueried
 * instead falls back to the buddy list service, whose blRetrieveSucceeded or blRetrieveFailed
 * callback finishes the request. The outcome, a list or an error, is kept in fields: later calls
 * are answered at once, and callers that arrive while the request is pending are queued in
 * listeners. setSametimeSession must run before getBuddyList, and shared state is guarded by
 * synchronizing on the instance.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.buddylist;

import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.AbstractSametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.session.SessionUtil;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.server.people.BuddyListImpl;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STAttribute;
import com.lotus.sametime.storage.StorageEvent;
import com.lotus.sametime.storage.StorageService;
import com.lotus.sametime.storage.StorageServiceListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

/**
 * Listens to two Sametime components: it registers with storage in setSametimeSession, and with
 * the buddy list service only when attrQueried falls back to it.
 */
public class BuddyListService extends AbstractSametimeService
                implements BLServiceListener, StorageServiceListener {
        // -------------------------------------------------------------------
        // ---------- Static variables ----------
        // -------------------------------------------------------------------
        private static final Logger logger = Logger.getLogger(BuddyListService.class.getName());

        /**
         * Storage attribute key that getBuddyList queries, and that attrQueried matches against
         * each attribute in the reply.
         */
        public static final int STORAGE_KEY_BL = 0x2001;
        
        // -------------------------------------------------------------------
        // ---------- Instance variables ----------
        // -------------------------------------------------------------------
        private BLService blService;
        /**
         * Set in setSametimeSession; until then it is null, so a first getBuddyList call would
         * throw a NullPointerException when it reaches queryAttr.
         */
        private StorageService storageService;

        /**
         * Once set, this is never cleared in this class, so every later getBuddyList call fails at
         * once with the same error; it is checked before buddyList, so it wins even when both are
         * set.
         */
        private SametimeError error;
        private BuddyList buddyList;

        /**
         * Becomes true on the first request and is never reset; after a result arrives, error or
         * buddyList is non-null and getBuddyList answers from those instead.
         */
        private boolean isInitializing;
        /**
         * Callers waiting on the pending request; sendSuccess and sendFailure notify each one and
         * then empty the list.
         */
        private List<BuddyListListener> listeners;

        /**
         * Id returned by queryAttr; attrQueried ignores any reply whose request id differs, so
         * results of other storage queries are not mistaken for the buddy list.
         */
        private Integer requestId;
        
        /**
         * Underlying Sametime session, used to reach component APIs and the "host" session
         * property.
         */
        private STSession session;

        // -------------------------------------------------------------------
        // ---------- Constructors ----------
        // -------------------------------------------------------------------
        public BuddyListService() {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "BuddyListService()");    
                }

                // Explicitly starts with no request in flight; the first getBuddyList call flips
                // this.
                isInitializing = false;
                // Five is only the starting capacity; the list grows as more callers queue.
                listeners = new ArrayList<BuddyListListener>(5);
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "BuddyListService()");                 
                }
        }

        // -------------------------------------------------------------------
        // ---------- Public command methods ----------
        // -------------------------------------------------------------------
        public void setSametimeSession(SametimeSession session) {
                // Runs first because the next lines read the inherited sametimeSession rather than
                // the parameter.
                super.setSametimeSession(session);
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "setSametimeSession(session)");
                }               

                // Get the sametime API
                this.session = SessionUtil.getSTSession(sametimeSession);                       
                // Registering this instance is what routes storage replies, including the one for
                // requestId, to attrQueried.
                storageService = (StorageService)this.session.getCompApi("com.lotus.sametime.storage.StorageComp");     
                storageService.addStorageServiceListener(this);
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "setSametimeSession(session)");
                }               
        }

        /**
         * Callbacks run on the caller's thread while the monitor is held. Example: A calls first
         * and starts the query, B calls before the reply and is queued, and both are notified when
         * attrQueried completes. C, calling after a success, gets the cached list straight away.
         */
        public synchronized void getBuddyList(BuddyListListener listener) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "getBuddyList(listener)", listener);
                }               

                // The order matters: a cached error, then a cached list, then joining a pending
                // request, then starting a new one.
                if (error != null) {
                        // first check for initialization error
                        listener.buddyListRetrieveFailed(error);
                } else if (buddyList != null) {
                        // if we've already retrieved the buddy list, it's time to return it
                        listener.buddyListRetrieved(buddyList);
                } else if (isInitializing) {
                        // if we're currently initializing the list, then calculate only once
                        listeners.add(listener);
                } else {
                        // must be the first time we're running this action
                        isInitializing = true;
                        // The first caller is queued too, because the result arrives later through
                        // a callback rather than from this call.
                        listeners.add(listener);
                        // Asynchronous; the returned id is kept so attrQueried can match its
                        // reply.
                        requestId = storageService.queryAttr(STORAGE_KEY_BL);                                   
                }
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "getBuddyList(listener)", listener);
                }               
        }

        // -------------------------------------------------------------------
        // ---------- BLServiceListener methods ----------
        // -------------------------------------------------------------------
        public void blOverflowed(BLEvent evt) {
        }

        /**
         * Reached only after the fallback to the buddy list service; caching the error makes later
         * callers fail immediately instead of retrying.
         */
        public synchronized void blRetrieveFailed(BLEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "blRetrieveFailed(evt)", evt.getReason());
                }               

                // The reason from the event is passed on in the error.
                error = new SametimeError("Unable to retrieve buddy list", evt.getReason());
                sendFailure();
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "blRetrieveFailed(evt)", evt.getReason());
                }               
        }

        /**
         * Notifies each queued caller with the cached error, then clears the queue so no one is
         * notified twice; it relies on error having been set just before.
         */
        private synchronized void sendFailure() {
                Iterator<BuddyListListener> it = listeners.iterator();
                while (it.hasNext()) {
                        BuddyListListener listener = it.next();
                        listener.buddyListRetrieveFailed(error);
                }
                listeners.clear();              
        }

        /**
         * A null list from the service is treated as a failure; otherwise it is wrapped with the
         * session's person and group caches, like the parsed storage path.
         */
        public synchronized void blRetrieveSucceeded(BLEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "blRetrieveSucceeded(evt)", evt.getReason());
                }               

                BL bl = evt.getBL();
                if (bl == null) {
                        error = new SametimeError("Empty buddy list");
                        sendFailure();
                } else {
                        buddyList = new BuddyListImpl(bl, sametimeSession.getPersonCache(), sametimeSession.getGroupCache());
                        sendSuccess();
                }               
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "blRetrieveSucceeded(evt)", evt.getReason());
                }               
        }

        /**
         * Counterpart of sendFailure: delivers the cached list to each queued caller, then clears
         * the queue.
         */
        private synchronized void sendSuccess() {
                if (logger.isLoggable(Level.INFO)) {
                        logger.info("Buddy List successfully retrieved");
                }               

                Iterator<BuddyListListener> it = listeners.iterator();
                while (it.hasNext()) {
                        BuddyListListener listener = it.next();
                        listener.buddyListRetrieved(buddyList);
                }
                listeners.clear();              
        }

        /**
         * Saves and updates of the list are not used here; only retrieval feeds callers.
         */
        public void blSetFailed(BLEvent evt) {
        }

        public void blSetSucceeded(BLEvent evt) {
        }

        public void blUpdated(BLEvent evt) {
        }

        /**
         * Only logs; the retrieval is started in attrQueried, not when the service becomes
         * available.
         */
        public synchronized void serviceAvailable(BLEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "serviceAvailable(evt)", evt);
                }

                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "serviceAvailable(evt)", evt);
                }
        }

        /**
         * Only logs at SEVERE level; queued callers are left as they are.
         */
        public void serviceUnavailable(BLEvent evt) {
                if (logger.isLoggable(Level.SEVERE)) {
                        logger.severe("Buddy List service unavailable. Reason = " + evt.getReason());
                }       
        }

        // -------------------------------------------------------------------
        // ---------- Getter methods for instance variables ----------
        // -------------------------------------------------------------------
        public synchronized SametimeError getError() {
                // Lets callers poll the outcome without a listener; it is null until a failure is
                // recorded.
                return error;
        }

        public synchronized BuddyList getBuddyList() {
                // Null until a list has been parsed or retrieved; it can be non-null alongside an
                // error when the parsed list was empty.
                return buddyList;
        }

        // -------------------------------------------------------------------
        // ---------- StorageServiceListener methods ----------
        // -------------------------------------------------------------------
        public synchronized void attrQueried(StorageEvent evt) {
                // Every storage query reply on the session reaches this method, not only the buddy
                // list query.
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "attrQueried(evt)", evt.getId());
                }
                
                // This local shadows the field; the comparison below uses this.requestId.
                Integer requestId = evt.getRequestId();
                if (requestId != null && requestId.equals(this.requestId)) {
                        // A result of 0 with attributes means the stored value is present;
                        // otherwise the result code decides between the fallback and a failure.
                        if (evt.getRequestResult() == 0 && evt.getAttrList() != null) {
                                Iterator it = evt.getAttrList().iterator();
                                
                                while (it.hasNext()) {
                                        STAttribute stAttrib = (STAttribute)it.next();
                                        if (STORAGE_KEY_BL == stAttrib.getKey()) {
                                                // drop a trailing byte that does not close the XML
                                                byte[] result = stAttrib.getValue();
                                                byte[] newResult = null;
                                                // Example: a 10-byte value ending in '>' is parsed
                                                // as is, while one ending in any other byte is cut
                                                // to its first 9 bytes.
                                                char lastChar = (char)result[result.length - 1];
                                                if (lastChar != '>') {
                                                        newResult = new byte[result.length - 1];
                                                        System.arraycopy(result, 0, newResult, 0, result.length - 1);
                                                } else {
                                                        newResult = result;
                                                }
                                                // The session's "host" property is handed to the
                                                // parser together with the person and group caches.
                                                String host = (String)session.getSessionProperty("host");
                                                BuddyListParser parser = new BuddyListParser(sametimeSession.getPersonCache(), sametimeSession.getGroupCache(), host);
                                                InputSource is = new InputSource(new ByteArrayInputStream(newResult));
                                                buddyList = parser.parse(is);
                                                // The list is kept even when empty, but the error
                                                // set here takes priority in getBuddyList, so later
                                                // callers also get the failure.
                                                if (((BuddyListImpl)buddyList).isEmpty()) {
                                                        error = new SametimeError("Empty buddy list");
                                                        sendFailure();                                          
                                                } else {
                                                        sendSuccess();
                                                }
                                                // Only the first attribute with the matching key is
                                                // used.
                                                break;                                          
                                        }
                                }
                        } else if (evt.getRequestResult() == 0x11) {
                                // fall back to the buddy list service
                                blService = (BLService)session.getCompApi("com.lotus.sametime.buddylist.BLComp");
                                // The listener is added before getBuddyList so the reply reaches
                                // blRetrieveSucceeded or blRetrieveFailed.
                                blService.addBLServiceListener(this);
                                blService.getBuddyList();
                        } else {
                                // Any other result code fails all queued callers and is cached
                                // like any other error.
                                error = new SametimeError("Unable to retrieve buddylist");
                                sendFailure();
                        }
                }
                
                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "attrQueried(evt)", evt.getId());
                }
        }

        /**
         * Storage writes and updates are not used here; these callbacks only log.
         */
        public void attrStored(StorageEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "attrStored(evt)", evt.getId());
                }

                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "attrStored(evt)", evt.getId());
                }
        }

        public void attrUpdated(StorageEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "attrUpdated(evt)", evt.getId());
                }

                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "attrUpdated(evt)", evt.getId());
                }
        }

        public void serviceAvailable(StorageEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "serviceAvailable(evt)", evt.getId());
                }

                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "serviceAvailable(evt)", evt.getId());
                }
        }

        /**
         * Only logs; a pending request is not failed when storage goes away.
         */
        public void serviceUnavailable(StorageEvent evt) {
                if (logger.isLoggable(Level.FINER)) {
                        logger.entering(BuddyListService.class.getName(), "serviceUnavailable(evt)", evt.getId());
                }

                if (logger.isLoggable(Level.FINER)) {
                        logger.exiting(BuddyListService.class.getName(), "serviceUnavailable(evt)", evt.getId());
                }
        }

}
