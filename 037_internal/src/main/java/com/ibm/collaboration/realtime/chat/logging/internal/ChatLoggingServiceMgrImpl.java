package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingServiceMgr;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manages the registered chat logging services
 * 
 */
public class ChatLoggingServiceMgrImpl implements ChatLoggingServiceMgr {
	/**
	 * File logging impl
	 */
    public static final String SERVICE_FILE_IMPL =
        "com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService";

	/**
	 * Notes logging impl
	 */
    public static final String SERVICE_NOTES_IMPL =
        "com.ibm.workplace.notes.im.transcript.NotesLoggingService";

	/**
     * Outlook logging impl
     */
    public static final String SERVICE_OUTLOOK_IMPL =
        "com.ibm.collaboration.realtime.exchange.chat.logging.ExchangeLoggingService";

    /* Logging services */
    private final ArrayList<IChatLoggingService> m_service = new ArrayList<IChatLoggingService>();

	/**
	 * The singleton object
	 */
    private static ChatLoggingServiceMgrImpl instance;

	/**
	 * Default constructor.
	 */
	public ChatLoggingServiceMgrImpl() {
		super();
	}

	/**
	 * Returns the shared instance.
	 */
	public static ChatLoggingServiceMgrImpl getDefault() {
		if (instance == null) {
			instance = new ChatLoggingServiceMgrImpl();
        }
		return instance;
	}

	/**
	 * Returns the chat logging service based on the user's preference, or
	 * null if none matches
	 */
    public IChatLoggingService getPreferredChatLoggingService(String pref) {
        IChatLoggingService svc = null;

        // if there is only one then use that
		if (m_service.size() == 1) {
			// A single registered service is returned whatever pref says, even when pref is null
			// or names another implementation.
			svc = m_service.get(0);
        } else {
            // Matching uses the exact implementation class name, ignoring case, so subclasses do
            // not match. The first match in registration order wins. No services or no match
            // returns null. With two or more services, pref must be non-null.
            for (Iterator<IChatLoggingService> i = m_service.iterator(); i.hasNext();) {
                IChatLoggingService candidate = i.next();
				String className = candidate.getClass().getName();

				if (pref.equalsIgnoreCase("service.file") && className.equalsIgnoreCase(SERVICE_FILE_IMPL)) {
					return (candidate);
				}
				if (pref.equalsIgnoreCase("service.notes") && className.equalsIgnoreCase(SERVICE_NOTES_IMPL)) {
					return (candidate);
				}
				if ((pref.equalsIgnoreCase("service.outlook")) && className.equalsIgnoreCase(SERVICE_OUTLOOK_IMPL)) {
					return (candidate);
				}
			}
		}
        return svc;
	}

	/**
	 * Sets the service based on the plugin implementation
	 * 
	 * @param service
	 *            logging implementation
	 */
	public void setService(IChatLoggingService service) {
		// Null is ignored, and a service equal to one already held is not added twice.
		if ((service != null) && (!m_service.contains(service))) {
			m_service.add(service);
		}
	}

	/**
	 * Gets the service based on the preference value
     */
    public IChatLoggingService getService() {
        /*
         * Get the preferred IChatLoggingService
         */
        return getPreferredChatLoggingService(ChatLoggingApiPlugin.getDefault().getPref("logging.service"));
	}
}
