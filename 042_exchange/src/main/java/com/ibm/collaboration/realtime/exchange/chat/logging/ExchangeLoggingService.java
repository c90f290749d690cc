/*
 * Provides a chat logging service whose transcripts are backed by the Exchange storage sessions
 * that StorageFactory supplies. Each constructor call records itself as the shared instance that
 * getInstance returns. init succeeds only when the factory yields a valid current session;
 * otherwise it throws. Every transcript-creating method routes through one private factory method:
 * two-party variants pass a null transcript folder, and n-way variants pass a null person. Only
 * getNewTranscript checks the auto-save policy and loads the transcript before returning it.
 */
package com.ibm.collaboration.realtime.exchange.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.AbstractLoggingService;
import com.ibm.collaboration.realtime.exchange.storage.Session;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.IInitializable;
import com.ibm.collaboration.realtime.servicehub.ServiceException;

/**
 * An implementation of ILoggingService that supports interaction with MAPI 
 * providers.
 */
public class ExchangeLoggingService extends AbstractLoggingService 
                                    implements IInitializable {

	/**
	 * Overwritten by every constructor call, so it holds the most recently built instance;
	 * getInstance returns null until one exists.
	 */
	private static ExchangeLoggingService s_Instance;
	
	/**
	 * Gets the one and only instance of this service.
	 * @return The logging service.
	 */
	public static ExchangeLoggingService getInstance() {
		return s_Instance;
	}
	
	/**
	 * Constructor.
	 */
	public ExchangeLoggingService() {
		super();
		s_Instance = this;
		
		// isLogging comes from the base class; startLogging is overridden below with an empty
		// body, so this call currently has no effect of its own.
		if (isLogging()) {
			startLogging();
		}
	}
	
    @Override
    protected void startLogging() {
    }

    @Override
    protected void stopLogging() {
    }
	
	/**
	 * Perform initialization on the logging service.
	 * @throws Exception
	 * @throws ServiceException
	 */
    public void init() throws Exception {
        // getSession() lazily creates the current session on its first successful call; null here
        // means no valid session could be built.
        Session session = StorageFactory.getInstance().getSession();
        if (session != null && session.isValid()) {
            return;
        } else {
            throw new ServiceException(
                    "Unable to load preferred Exchange storage mechanism");
        }
    }
	
	public IChatPersonHistory[] getChatPersons() {
		return ExchangeChatPersonManager.getInstance().getChatPersonHistory();
	}

	/**
	 * Shared by every public creation method; a null chatPerson marks an n-way chat and a null
	 * transcriptFolder leaves the folder unset.
	 */
	private static ExchangeChatTranscript createTranscript(
	        String chatID, String chatName, Person chatPerson, 
	        String serviceName, String transcriptFolder) {
	    return new ExchangeChatTranscript(
	            chatID, chatName, chatPerson, serviceName, transcriptFolder);
	}
	
	public IChatTranscript createNWayTranscript(
	        String chatID, String chatName,
	        String serviceName, String transcriptFolder) {
	    return createTranscript(
	            chatID, chatName, null, serviceName, transcriptFolder);
	}
	
	public IChatTranscript createTranscript(
	        String chatID, String chatName, Person chatPerson, String serviceName) {
	    return createTranscript(
	            chatID, chatName, chatPerson, serviceName, null);
	}

	/**
	 * Creates and loads a transcript if the auto-save policy allows it.
	 * @return The transcript, or null if auto-save is not allowed.
	 */
	public IChatTranscript getNewTranscript(
	        String chatID, 
	        String chatName, Person chatPerson, String serviceName) {
		ExchangeChatTranscript transcript = null;
		// When the policy refuses, no transcript is built or loaded and the caller receives null.
		if (checkAllowAutoSavePolicy()) {
			transcript = createTranscript(
			        chatID, chatName, chatPerson, serviceName, null);
			transcript.loadTranscript();
		}
		return transcript;
	}
    
   public IChatTranscript getNewNwayTranscript(
            String chatID, 
            String chatName, String serviceName, String transcriptFolder) {
        return createTranscript(
                chatID, chatName, null, serviceName, transcriptFolder);
    }
}
