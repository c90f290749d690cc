/*
 * Turns an eject request notification into an HTTP POST that asks the server to remove
 * participants from the session's space. The `notification` method wraps the incoming notification
 * in an `EjectUserCommand` and posts it to the handler's own command dispatcher. The dispatcher
 * runs the command's `process`, which calls `handleEjectUserCommand`. That method reads the
 * `EjectUserNotification` payload, builds the URL and form body from the session's host URL and
 * space ID, and hands the request to the session's HTTP client manager. The manager's callback
 * reaches `handleProcessResponse`, which only logs the outcome; `stop` shuts the dispatcher down.
 */
package com.ibm.rtc.meetings.participants.ejectuser;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Handles Requests to eject/exclude users from a conference. Implements {@link NotificationListener} so
 * it can recieve notificaitons
 */

public class EjectUserHandler implements NotificationListener {

    /**
     * The request URL is the session host URL, this path, the encoded space ID and `USER_METHOD`,
     * joined in that order.
     */
    private static final String RTC_SERVLET_URL = "/rtc/RTCServlet/"; //$NON-NLS-1$
    private static final String USER_METHOD = "/eject/"; //$NON-NLS-1$
    /**
     * The form always carries method=delete as its first pair, whether it ejects named users or
     * everyone.
     */
    private static final String METHOD = "method"; //$NON-NLS-1$
    private static final String DELETE_METHOD_TYPE= "delete"; //$NON-NLS-1$

   
    /**
     * These keys may repeat in one body, with one pair per ejected or excluded participant.
     */
    private static final String EJECT_KEY = "eject"; //$NON-NLS-1$
    private static final String EXCLUDE_KEY = "exclude"; //$NON-NLS-1$

    
    /**
     * The session is read anew for each command, so the host URL and space ID are taken at the
     * time of sending.
     */
    private Session session = null;
    private CommandDispatcher ejectUserDispatcher = null;
    
    private static Logger logger = Logger.getLogger(EjectUserHandler.class.getName());

    /**
     * Creates an instance of {@link EjectUserHandler}
     * 
     * @param session
     */
    public EjectUserHandler(Session session) {
    	
        this.session = session;
        this.ejectUserDispatcher = new DefaultCommandDispatcher("Eject User Dispatcher");
        
    }

	
    /**
     * Call to stop listening for notifications
     *
     */
    public void stop() {
    	ejectUserDispatcher.stop(false);
    }
    
    
    /**
     * {@inheritDoc}
     */
    public void notification(Notification notification) {
        
        if (logger.isLoggable(Level.FINE)) 
            logger.finer("Eject User Notification received, dispatching command");
        // No HTTP work happens here; the request is built only when the dispatcher runs the
        // command's `process`.
        EjectUserCommand command = new EjectUserCommand(notification);
        ejectUserDispatcher.postCommand(command);

    }
    

    private void handleEjectUserCommand(Notification notification)
    {
        // If the notification's data is not an `EjectUserNotification`, this cast throws
        // `ClassCastException`.
        final EjectUserNotification ejectUserNotification = (EjectUserNotification) notification.getData();
    	
        int ejectCount = ejectUserNotification.getEjectParticipants().size();
        int excludeCount = ejectUserNotification.getExcludeParticipants().size();
        
        // In eject-all mode the eject list is ignored and exactly one slot is kept for the "*"
        // wildcard.
        if (ejectUserNotification.shouldEjectAll()) {
        	ejectCount = 1;
        }
        
        
        final String primaryServerURL = session.getHostURL();
        
        // The space ID is UTF-8 encoded because it becomes a segment of the URL path.
        final String encodedSpaceID = HttpClientManager.utf8Encode(session.getSpaceId());
        
        final StringBuffer buffer = new StringBuffer();
        buffer.append(primaryServerURL);
        buffer.append(RTC_SERVLET_URL);
        buffer.append(encodedSpaceID);
        buffer.append(USER_METHOD);
        
        String postURL = buffer.toString();
        
        if (logger.isLoggable(Level.FINE))
        	logger.fine("Post URL: " + postURL); //$NON-NLS-1$
        
        final PostMethod ejectPostMethod = new PostMethod(postURL);
        
        // The extra slot is for method=delete. For example, 2 ejects and 1 exclude give 4 pairs
        // (method, eject, eject, exclude); eject-all with 3 excludes gives 1 + 1 + 3 = 5.
        int totalPostParams = ejectCount + excludeCount + 1;
        int currentParam = 0;
        
        NameValuePair[] nvpairs = new NameValuePair[totalPostParams];
        
        
        nvpairs[currentParam] = new NameValuePair(METHOD, DELETE_METHOD_TYPE);
        currentParam++;
        
        //Now loop through the ejects / excludes
        
        
        // first check if eject all is set
        if (!ejectUserNotification.shouldEjectAll()) {
        	
	        // The loop is bounded by the `ejectCount` taken earlier, so it fills exactly the slots
	        // sized for it.
	        List ejectList = ejectUserNotification.getEjectParticipants();
	       
	        for (int i = 0; i < ejectCount; i++) {
	        	
	        	Participant p = (Participant)ejectList.get(i);
	        	
	            if (logger.isLoggable(Level.FINE))
	            	logger.fine("Ejecting " + p.getName() + " (" + p.getDisplayName() + ")");
	        	
	        	// The server receives the participant's name; the display name appears only in the
	        	// log.
	        	nvpairs[currentParam] = new NameValuePair(EJECT_KEY, p.getName());
	        	currentParam++;
	        }
        } else {
        	
        	if (logger.isLoggable(Level.FINE)) 
        		logger.fine("Ejecting All");
        	
        	// A single "*" value stands for every participant; the exclude pairs that follow name
        	// those to be spared.
        	nvpairs[currentParam] = new NameValuePair(EJECT_KEY, "*");
        	currentParam++;        	
        }
        
        // Excludes are sent in both modes, always after the eject pairs.
        List excludeList = ejectUserNotification.getExcludeParticipants();
       
        for (int i = 0; i < excludeCount; i++) {
        	
        	Participant p = (Participant)excludeList.get(i);
        	
            if (logger.isLoggable(Level.FINE))
            	logger.fine("Excluding " + p.getName() + " (" + p.getDisplayName() + ")");
        	
        	nvpairs[currentParam] = new NameValuePair(EXCLUDE_KEY, p.getName());
        	currentParam++;
        }

        // The body order is fixed: method first, then ejects, then excludes, which fills `nvpairs`
        // exactly.
        ejectPostMethod.setRequestBody(nvpairs);
        
        // The anonymous handler only forwards to `handleProcessResponse`, so all response handling
        // lives in the outer class.
        session.getHttpClientManager().post(ejectPostMethod,
        		new ResponseHandler() {

        			public void processResponse(int httpStatusCode, HttpMethod method) {

        				handleProcessResponse(httpStatusCode, method);
        			}
        		});
        


    	
    }

    /**
     * Nothing is retried or reported to callers. Any status other than 200 only causes the
     * response body to be read for the log, and 404 and 403 get their own messages.
     */
    private void handleProcessResponse(int httpStatusCode, HttpMethod method) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Returned Status Code: " + httpStatusCode);
		}


		if (httpStatusCode != HttpStatus.SC_OK) {
			
			String responseError = session.getHttpClientManager().getResponseAsString(method);
			
			if (logger.isLoggable(Level.FINE))
				logger
				.fine("Failed to Eject User with response Error: " + responseError);
			
			if (httpStatusCode == HttpStatus.SC_NOT_FOUND) {
				if (logger.isLoggable(Level.FINE))
					logger
					.fine("Attempted to eject user but the user was already gone");
			} else if (httpStatusCode == HttpStatus.SC_FORBIDDEN) {

				if (logger.isLoggable(Level.FINE))
					logger
					.fine("Attempted to eject user but rights revoked");

			}
		}

    }
    
    
    /**
     * An inner class, so that `process` can reach the outer handler's private
     * `handleEjectUserCommand` with the notification it captured.
     */
    private class EjectUserCommand extends AbstractCommand {
        
        private Notification cNote;
        
        public EjectUserCommand(Notification cNote) {
            super();
            this.cNote = cNote;
        }

        public void process() {
            handleEjectUserCommand(cNote);
        }

    }

}
