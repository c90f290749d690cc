/*
 * Creates storage sessions by reflectively instantiating the class named in the
 * "ExchangeStorageId" preference, caches them per mail profile, and tracks one current session.
 * getSession() lazily builds the session for the empty profile and keeps it only if it is valid.
 * On that first success it subscribes to chat-logging and calendar preferences, and it applies the
 * profile, message store and transcript folder preferences when Outlook logging or Outlook sync is
 * on. propertyChange reacts to those preferences by reinitializing or clearing the current
 * session, then tells its own listeners through LOAD_OUTLOOK_PROPERTY. Map and current-session
 * changes go through synchronized methods.
 */
package com.ibm.collaboration.realtime.exchange.storage;

import com.ibm.collaboration.realtime.calendar.CalendarPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.exchange.ExchangePlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;

/**
 * Creates storage sessions using the storage class named in the
 * Exchange plug-in preferences.
 */
public class StorageFactory implements Storage, Preferences.IPropertyChangeListener {

    private static final Logger logger = Logger.getLogger(ExchangePlugin.class
            .getPackage().getName());
    private static final String syncWithOutlook = "outlook_enabled";

    /**
     * Built eagerly when the class loads, so ExchangePlugin.getDefault() must already return a
     * plug-in at that point or the constructor fails.
     */
    private static final StorageFactory s_Instance = new StorageFactory();
    
    /**
     * Property name fired when loading of Outlook is switched on or off.
     */
    public static final String LOAD_OUTLOOK_PROPERTY = "LoadOutlook";
    
    public static StorageFactory getInstance() {
        return s_Instance;
    }
    
    /**
     * Set by getSession() and switchCurrentSession, and cleared by switchCurrentSession("") and
     * dispose; it normally refers to a session also held in m_sessionMap.
     */
    private Session m_currentSession = null;

    /**
     * Map of sessions held in memory, keyed by mail profile.
     */
    private final HashMap<String, Session> m_sessionMap = new HashMap<String, Session>(
            2);

    /**
     * Constructor.
     */
    public StorageFactory() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "Constructor");
        }
        // From here on, changes to "ExchangeProfile", "ExchangeMessageStore" and
        // "ExchangeTranscriptFolder" reach propertyChange.
        ExchangePlugin.getDefault().getPluginPreferences().addPropertyChangeListener(this);
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(), "Constructor");
        }
    }
    
    public boolean isValid() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "isValid");
        }
        
        boolean valid = false;
        // Goes through getSession(), so merely asking for validity can trigger lazy creation of
        // the current session.
        Session session = getSession();
        if (session != null) {
            valid = session.isValid();
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(), "isValid",
                    valid);
        }
        return valid;
    }
    
    /**
     * Removes all sessions except the current one
     */
    public synchronized void removeAllButCurrent() {
        if (logger.isLoggable(Level.FINER)) {
        	logger.entering(StorageFactory.class.getName(),
        			"removeAllButCurrent");
        }
    	// Sessions whose key matches this preference, or which are the current session, are kept.
    	// A null id removes nothing. For example, with map {"": s0, "A": s1}, current s0 and
    	// preference "A", both entries stay.
    	String currentProfileId = getCurrentProfileId();
        // removeSession disposes a session and removes its map entry, so the loop runs over a copy
        // of the key set.
        for (String profileId : new ArrayList<String>(m_sessionMap.keySet())) {
        	if (currentProfileId != null && !currentProfileId.equals(profileId)
        	        && m_sessionMap.get(profileId) != m_currentSession) {
        		removeSession(profileId);
        	}
		}
        if (logger.isLoggable(Level.FINER)) {
        	logger.exiting(StorageFactory.class.getName(),
        			"removeAllButCurrent");
        }
    }

    /**
     * Will load session. If the session cannot be created, returns null.
     * Instantiated sessions are held in memory per profile.
     * 
     * @param profile
     * @return Session
     */
    public synchronized Session getSession(String profile) {
        
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(),
                    "getSession(String profile)", profile);
        }
       
        // A cached entry is returned as is, even when it is not valid; only absent profiles are
        // instantiated.
        Session session = m_sessionMap.get(profile);
        if (session == null) {
            try {
                String storageClassName = ExchangePlugin.getDefault()
                        .getPluginPreferences().getString(
                                "ExchangeStorageId");
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(new StringBuilder(
                    "Trying to instantiate ").append(storageClassName).toString());
                }
                
               @SuppressWarnings("rawtypes")
			   Class storageClass = Class.forName(storageClassName);
                // A null profile makes this constructor throw NullPointerException, which the
                // catch turns into a null result.
                String profileCopy = new String(profile);
                @SuppressWarnings("rawtypes")
				Class[] paramTypes = { String.class };
                Object[] args = { profileCopy };
                // The storage class needs a public constructor taking a single String. A class
                // that is not a Session fails the cast, which is also caught below.
                session = (Session)storageClass.getConstructor(
                        paramTypes).newInstance(args);
                if (session != null) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(new StringBuilder("Created an instance of ")
                                .append(storageClassName).toString());
                    }
                    // Only successful creations are cached, so a failed profile is retried on the
                    // next call.
                    m_sessionMap.put(profile, session);
                }
             } catch (Exception e) {
                // Failures are logged only through throwing, which records at FINER; callers see
                // just a null result.
                logger.throwing(StorageFactory.class.getName(),
                        "getSession(String profile)", e);
            }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(),
                    "getSession(String profile)", profile);
        }
        return session;
    }

    /**
     * Disposes the session held for the given profile.
     * 
     * @param profile
     *            the profile
     */
    public synchronized void removeSession(String profile) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "removeSession", profile);
        }
        // An unknown profile is a no-op. A null mapping is removed without dispose, and
        // m_currentSession is not touched, so removeAllButCurrent avoids removing the current
        // session.
        if (m_sessionMap.containsKey(profile)) {
            Session session = m_sessionMap.get(profile);
            if (session != null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(new StringBuilder("Deleting session instance ")
                    .append(profile).toString());
                }
                session.dispose();
            }
            m_sessionMap.remove(profile);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(), "removeSession", profile);
        }
    }

    /**
     * Gets the current Exchange session, or null if no valid session exists.
     */
    public synchronized Session getSession() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "getSession");
        }
        
        // Once a valid current session exists, later calls return it directly. An invalid one
        // stays cached under "" in the map, so retries reuse it rather than instantiating again.
        if (m_currentSession == null) {
            synchronized (this) {
                if (m_currentSession == null) {
                    try {
                        // A null result makes the isValid call throw; the Throwable catch below
                        // swallows it and m_currentSession stays null.
                        Session session = getSession("");
                        if (session.isValid()) {
                            m_currentSession = session;
                            // Subscriptions to chat-logging and calendar preferences are made only
                            // after a valid session is found, so "logging.service" and
                            // "outlook_enabled" changes reach propertyChange only from then on.
                            Preferences ipsLogging = ChatLoggingApiPlugin.getDefault().getPluginPreferences();
                            ipsLogging.addPropertyChangeListener(this);
                            String preferredLoggingService =
                            	ipsLogging.getString("logging.service");
                            
                            Preferences ipsCalendar = CalendarPlugin.getDefault().getPluginPreferences();
                            ipsCalendar.addPropertyChangeListener(this);
                            boolean oLinked = ipsCalendar.getBoolean(syncWithOutlook);
                            
                            // Either selecting Outlook as the chat logging service or enabling
                            // calendar sync with Outlook applies the Exchange profile, message
                            // store and folder preferences.
                            if ("service.outlook".equals(
                                    preferredLoggingService) || oLinked) {
                            	if (logger.isLoggable(Level.FINE)) {
                            		logger.fine("Chat logging to Outlook is enabled");
                            	}
                                initCurrentSession(ExchangePlugin.getDefault()
                                        .getPluginPreferences());
                            }
                        } else {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("Created a session but it is not valid");
                            }
                        }
                    } catch (Throwable thr) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.throwing(StorageFactory.class.getName(),
                                    "getSession", thr);
                        }
                    }
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(),
                    "getSession");
        }
        return m_currentSession;
    }

    /**
     * Disposes of all storage session this factory created.
     */
    public synchronized void dispose() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "dispose");
        }
        Iterator<String> iterator = new ArrayList<String>(m_sessionMap.keySet()).iterator();
        // Deregistration is skipped when no plug-in default exists; the sessions are still
        // disposed.
        if (ExchangePlugin.getDefault() != null) {
            ExchangePlugin.getDefault().getPluginPreferences()
            .removePropertyChangeListener(this);
        }
        
        // Iterates over the key copy taken above, because removeSession removes entries from the
        // map.
        while (iterator.hasNext()) {
            removeSession(iterator.next());
        }
        if (m_currentSession != null) {
            m_currentSession = null;
        }
       
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(), "dispose");
        }
    }

    /**
     * Called when a watched preference changes.
     * 
     * @param event
     *            PropertyChangeEvent
     */
    public void propertyChange(org.eclipse.core.runtime.Preferences.PropertyChangeEvent event) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "propertyChange", 
                    event.getProperty());
        }
        // Not synchronized as a whole; each branch either locks explicitly or goes through the
        // synchronized getSession().
        if (event.getProperty().equals("ExchangeProfile")) {
            synchronized(this) {
                initCurrentSession(ExchangePlugin.getDefault().getPluginPreferences());
            }
        } else if (event.getProperty().equals(
                        "ExchangeMessageStore")) {
            // New message store and folder values are pushed only into the current session, which
            // getSession() may create on demand here.
            Session session = getSession();
            if (session != null) {
                session.setMessageStore((String)event.getNewValue());
            }
        } else if (event.getProperty().equals("ExchangeTranscriptFolder")) {
            Session session = getSession();
            if (session != null) {
                session.setTranscriptFolder((String)event.getNewValue());
            }
        } else if (event.getProperty().equals("logging.service")) {
           String selectedLogger = (String) event.getNewValue();
           // Selecting Outlook reapplies the preferences to the current session and reports
           // loading switched on. Any other service clears the current session and reports it
           // switched off; the next getSession() rebuilds it from the cached "" entry.
           if ("service.outlook".equals(selectedLogger)) {
               synchronized(this) {
                   initCurrentSession(ExchangePlugin.getDefault().getPluginPreferences());
               }
               sendPropChange(LOAD_OUTLOOK_PROPERTY, Boolean.FALSE, Boolean.TRUE);
           } else {
               switchCurrentSession("");
               sendPropChange(LOAD_OUTLOOK_PROPERTY, Boolean.TRUE, Boolean.FALSE);
           }
        } else if (event.getProperty().equals(syncWithOutlook)) {
           // Boolean.valueOf yields true only for "true" in any letter case, so null or other text
           // counts as off.
           boolean oLinked = Boolean.valueOf((String) event.getNewValue());
           if (oLinked) {
               synchronized(this) {
                   initCurrentSession(ExchangePlugin.getDefault().getPluginPreferences());
               }
               sendPropChange(LOAD_OUTLOOK_PROPERTY, Boolean.FALSE, Boolean.TRUE);
           } else {
               switchCurrentSession("");
               sendPropChange(LOAD_OUTLOOK_PROPERTY, Boolean.TRUE, Boolean.FALSE);
       	   }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(), "propertyChange",
                    event.getProperty());
        }
    }

    private synchronized void switchCurrentSession(String profile) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(),
                    "switchCurrentSession", profile);
        }
        // A null or empty profile clears the current session. Otherwise the session changes only
        // when the current one belongs to a different profile or there is none. For example,
        // current "A" and profile "B" give getSession("B"), which may be null. The replaced
        // session is not disposed and stays in the map.
        if (profile != null && !profile.isEmpty()) {
            String oldProfile = (m_currentSession == null) ? null : 
                m_currentSession.getMailProfile();
            // If the current session reports a null profile, nothing changes, even for a new
            // profile name.
            if (oldProfile != null && !oldProfile.equals(profile)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(new StringBuilder("Switching profile ").append(oldProfile)
                            .append(" -> ").append(profile).toString());
                }
                
                m_currentSession = null;
                m_currentSession = getSession(profile);
            } else if (m_currentSession == null) {
                m_currentSession = getSession(profile);
            }
        } else {
            m_currentSession = null;
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(),
                    "switchCurrentSession");
        }
    }
    
    private String getCurrentProfileId() {
    	String currentProfileId = ExchangePlugin.getDefault()
        	.getPluginPreferences().getString("ExchangeProfile");
    	if (logger.isLoggable(Level.FINE)) {
    		logger.fine(new StringBuilder("getCurrentprofileId ").append(currentProfileId).toString());
    	}
    	return currentProfileId;
    }
    
    /**
     * Method initCurrentSession.
     * 
     * @param prefs
     */
    private void initCurrentSession(Preferences prefs) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(),
                    "initCurrentSession");
        }
        
        String mailProfile = prefs.getString("ExchangeProfile");
        if (m_currentSession != null && m_currentSession.isValid()) {
            
            // A default, empty profile preference falls back to the session's own list: its last
            // entry, or the first when the last is empty. For example, {"Work", ""} gives "Work"
            // and {"A", "B"} gives "B".
            if (prefs.isDefault("ExchangeProfile") && mailProfile.isEmpty()) {
                /*
                 *  Use default profile instead...
                 */
                String defaultProfile[] = this.m_currentSession.getMailProfiles();
                if (defaultProfile != null && defaultProfile.length > 0) {
                    mailProfile = defaultProfile[defaultProfile.length - 1];
                    if (mailProfile.isEmpty()) {
                        mailProfile = defaultProfile[0];
                    }
                }
                
            }
            // With no profile resolved, the current session is kept as it is.
            if (!mailProfile.isEmpty()) {
                switchCurrentSession(mailProfile);
            }
            // Checked again because switchCurrentSession may have replaced the session with null
            // or an invalid one.
            if (m_currentSession != null && m_currentSession.isValid()) {
                //Set default message store name
                String defaultMessageStore = prefs.getString(
                        "ExchangeMessageStore");
                // Uses the same last-then-first fallback as the mail profile, applied to the
                // session's message stores.
                if (prefs.isDefault("ExchangeMessageStore") && 
                        defaultMessageStore.equals("")) { //$NON-NLS-1$
                    String[] messageStores = m_currentSession.getMessageStores();
                    if (messageStores != null && messageStores.length > 0) {
                        defaultMessageStore = messageStores[messageStores.length - 1];
                        if (defaultMessageStore.isEmpty()) {
                            defaultMessageStore = messageStores[0];
                        }
                    }
                }
                // An empty store name is never applied; the transcript folder below is set even
                // when it is empty.
                if (!defaultMessageStore.isEmpty()) {
                    m_currentSession.setMessageStore(defaultMessageStore);
                }
                String folderId = prefs.getString(
                        "ExchangeTranscriptFolder");
                m_currentSession.setTranscriptFolder(folderId);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(new StringBuilder("OutlookSession mail profile is ")
                            .append(mailProfile).toString());
                    logger.fine(new StringBuilder("OutlookSession message store is ")
                            .append(defaultMessageStore).toString());
                    logger.fine(new StringBuilder("OutlookSession transcript folder is ")
                            .append(folderId).toString());
                }
            }
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(),
                    "initCurrentSession");
        }
    }
    
    private void sendPropChange(String label, Object oldVal, Object newVal) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(StorageFactory.class.getName(), "sendPropChange", label);
        }
    	// Reports this factory as the source; events are delivered on the caller's thread before
    	// propertyChange returns.
    	PropertyChangeEvent pce = new PropertyChangeEvent(this, label, oldVal, newVal);
    	@SuppressWarnings("unchecked")
        ArrayList<PropertyChangeListener> temp = (ArrayList<PropertyChangeListener>) m_listeners.clone();
    	for (PropertyChangeListener listener : temp) {
    		listener.propertyChange(pce);
    	}
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(StorageFactory.class.getName(), "sendPropChange", label);
        }
    }
    /**
     * Duplicates are kept out by the contains check below, which compares with equals.
     */
    ArrayList<PropertyChangeListener> m_listeners = new ArrayList<PropertyChangeListener>();
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        logger.fine("addPropertyChangeListener"); //$NON-NLS-1$
        if( !m_listeners.contains(l) )
            m_listeners.add(l);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        logger.fine("removePropertyChangeListener"); //$NON-NLS-1$
        // Removes the first equal listener; an unknown listener is ignored.
        m_listeners.remove(l);
    }
    
}
