/*
 * Presents a Session for one mail profile by forwarding every call to a proxy that is built on
 * first use. On first use, getProxy creates a MapiJNI for the profile and wraps it in a
 * ThreadSwitcher proxy over six storage interfaces, tied to the shared command dispatcher. If that
 * MapiJNI reports invalid, the proxy is replaced by one backed by MissingDllStorage. The typed
 * getters cast the same proxy object to each interface, and dispose forwards to the proxy and then
 * drops it, so a later call builds a fresh one.
 */
package com.ibm.collaboration.realtime.exchange.storage.outlook;

import com.ibm.collaboration.realtime.exchange.ExchangePlugin;
import com.ibm.collaboration.realtime.exchange.storage.Appointment;
import com.ibm.collaboration.realtime.exchange.storage.Attachment;
import com.ibm.collaboration.realtime.exchange.storage.CalendarStorage;
import com.ibm.collaboration.realtime.exchange.storage.Disposable;
import com.ibm.collaboration.realtime.exchange.storage.MessageMemento;
import com.ibm.collaboration.realtime.exchange.storage.MessageStorage;
import com.ibm.collaboration.realtime.exchange.storage.MultipleMessageStoreSupport;
import com.ibm.collaboration.realtime.exchange.storage.PersonMemento;
import com.ibm.collaboration.realtime.exchange.storage.Session;
import com.ibm.collaboration.realtime.exchange.storage.StorageSession;
import com.ibm.collaboration.realtime.exchange.storage.Validation;
import com.ibm.collaboration.realtime.exchange.util.CommandDispatcherFactory;
import com.ibm.collaboration.realtime.exchange.util.ThreadSwitcher;
import com.ibm.collaboration.realtime.exchange.util.strings.LogMessages;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("rawtypes")
public class OutlookSession implements Session
{
    private final static Logger logger =
            Logger.getLogger(ExchangePlugin.class.getPackage().getName());

    /**
     * This list is passed to both ThreadSwitcher and Proxy.newProxyInstance, and the typed getters
     * below cast the proxy to these interfaces; if an interface were removed, its getter's cast
     * would fail on the fallback proxy.
     */
    private static final Class[] s_Interfaces =
    { Disposable.class, StorageSession.class, CalendarStorage.class, MessageStorage.class,
            MultipleMessageStoreSupport.class, Validation.class };
    
    public final static String LOAD_OUTLOOK_PROPERTY = "LoadOutlook";

    /**
     * This profile is handed to MapiJNI when the proxy is built; a null given to the constructor
     * reaches MapiJNI, which turns it into an empty string.
     */
    private String m_profile = "";
    
    
    public OutlookSession(String mailProfile)
    {
        m_profile = mailProfile;
    }

    @Override
    public boolean isValid()
    {
        // Builds the proxy if needed; after a fallback swap the answer comes from
        // MissingDllStorage and is always false.
        return getValidationProxy().isValid();
    }
    @Override
    public synchronized void dispose()
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(OutlookSession.class.getName(), "dispose", m_profile);
        }
        
        // Disposal is skipped when no proxy exists, so calling dispose first or twice does not
        // create a MapiJNI just to dispose it.
        if (m_Proxy != null) 
        {
            getDisposableProxy().dispose();
            // Clearing the field makes the next call construct a new MapiJNI, which raises the
            // shared reference count again.
            m_Proxy = null;
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(OutlookSession.class.getName(), "dispose", m_profile);
        }
    }
    
    @Override
    public String getMailProfile()
    {
        return getStorageSessionProxy().getMailProfile();
    }
    @Override
    public synchronized void setTranscriptFolder(String transcriptFolder)
    {
        getMessageStorageProxy().setTranscriptFolder(transcriptFolder);
    }
    
    /**
     * Get the meeting appointments on the subscribing users calendar.
     * 
     * @param startDate Starting {@link Date} of the meetings.
     * @param Days Number of days from start date. 
     * @param includeSubjectOnly flag passed on to the calendar storage.
     * @return Array containing {@link Appointment} objects representing the meetings.
     */
    synchronized public Appointment[] getAppointments(Date startDate, int Days, boolean includeSubjectOnly)
    {
    	return getCalendarStorageProxy().getAppointments(startDate, Days, includeSubjectOnly);
    }
    
    @SuppressWarnings("unchecked")
    public Vector getFreeTime(
            String server,
            Object recipients,
            Date startDate,
            Date endDate,
            boolean includeSubjectOnly)
    {
    	return getCalendarStorageProxy().getFreeTime (server, recipients, startDate, endDate, includeSubjectOnly);
    }

    synchronized public boolean deleteMessage(MessageMemento message)
    {
        return getMessageStorageProxy().deleteMessage(message);
    }
    
    synchronized public boolean exportAttachmentToFile(MessageMemento message, String baseDirectory,
            String attachmentName)
    {
        return getMessageStorageProxy().exportAttachmentToFile(message, baseDirectory, attachmentName);
    }
    synchronized public String loadHtmlMessage(MessageMemento message)
    {
        return getMessageStorageProxy().loadHtmlMessage(message);
    }
    synchronized public void saveRfc822Message(MessageMemento message, String fileName, Attachment[] attachments)
    {
        getMessageStorageProxy().saveRfc822Message(message, fileName, attachments);
    }
    
    // ------------------------------------------------------------------------
    // MultipleMessageStoreSuppport Implementation
    // ------------------------------------------------------------------------
    
    @Override
    synchronized public String[] getMailProfiles()
    {
        return getStorageSessionProxy().getMailProfiles();
    }
    
    @Override
    synchronized public String[] getMessageStores()
    {
        return getMultipleMessageStoreSupportProxy().getMessageStores();
    }
    @Override
    synchronized public void setMessageStore(String serverName)
    {
        getMultipleMessageStoreSupportProxy().setMessageStore(serverName);
    }
    
    // ------------------------------------------------------------------------
    // MessageHistory
    // ------------------------------------------------------------------------
    synchronized public PersonMemento[] getPersonHistory()
    {
        return getMessageStorageProxy().getPersonHistory();
    }
    
    synchronized public MessageMemento[] getMessageHistory(PersonMemento person)
    {
        return getMessageStorageProxy().getMessageHistory(person);
    }
    
    /**
     * Each typed getter casts the one shared proxy and creates no separate object; getProxy builds
     * that proxy if it is missing.
     */
    private StorageSession getStorageSessionProxy()
    {
        return (StorageSession) getProxy();
    }
    
    private MultipleMessageStoreSupport getMultipleMessageStoreSupportProxy()
    {
        return (MultipleMessageStoreSupport) getProxy();
    }
    
    private CalendarStorage getCalendarStorageProxy()
    {
        return (CalendarStorage) getProxy();
    }
    
    private MessageStorage getMessageStorageProxy()
    {
        return (MessageStorage) getProxy();
    }
    
    private Disposable getDisposableProxy()
    {
        return (Disposable) getProxy();
    }
    
    private Validation getValidationProxy()
    {
        return (Validation) getProxy();
    }
    
    /**
     * Null until the first getProxy call and again after dispose; reads and writes happen in
     * methods synchronized on this session.
     */
    private Object m_Proxy = null;

    
    private synchronized Object getProxy()
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(OutlookSession.class.getName(), "getProxy", m_profile);
        }
        // getProxy is synchronized, so concurrent first calls build only one MapiJNI per session.
        if (m_Proxy == null)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Creating new instance of MapiJNI");
            }
            MapiJNI jniStorage = new MapiJNI(m_profile);
            // The MapiJNI is wrapped before its validity is checked, so when it is invalid this
            // ThreadSwitcher proxy is discarded and replaced below.
            m_Proxy = (new ThreadSwitcher(jniStorage,  s_Interfaces, 
                CommandDispatcherFactory.getInstance().getCommandDispatcher())).getProxy();
            
            // Validity is read from the MapiJNI itself rather than through the new proxy.
            if (!jniStorage.isValid())
            {
            	m_Proxy = createMissingDllProxy();
            }
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(OutlookSession.class.getName(), "getProxy", m_profile);
        }
        return m_Proxy;
    }
    
    private Object createMissingDllProxy()
    {
        MissingDllStorage dormantStorage = new MissingDllStorage();
        // Uses MissingDllStorage's class loader and the same interface list, so the fallback proxy
        // satisfies every typed getter's cast.
        return Proxy.newProxyInstance(
                        dormantStorage.getClass().getClassLoader(),
                                        s_Interfaces,
                        new MissingDllHandler(dormantStorage));
    }

    
    /**
     * Forwards each call on the fallback proxy to the dormant MissingDllStorage by reflection.
     */
    class MissingDllHandler implements InvocationHandler {
        private final MissingDllStorage m_target;
        
        public MissingDllHandler(MissingDllStorage obj) 
        {
            m_target = obj;
        }
        
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) 
		{
			Object result = null;
			if (logger.isLoggable(Level.FINE))
		    {
				// Logs the invoked method's name at FINE, bound into the LogMessages.invoke
				// pattern.
				logger.fine(NLS.bind(LogMessages.invoke,
						method.getName()));
		    }
		    try
		    {
		        // Any exception from the reflective call is swallowed and null is returned; if the
		        // method has a primitive return type, the proxy turns that null into a
		        // NullPointerException for the caller.
		        result = method.invoke (m_target, args);
		    }
		    catch (Exception ex)
		    { }
			return result;
		}
		
	}
    
}
