package com.ibm.collaboration.realtime.calendar.notes;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.notes.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Date;
import java.util.Dictionary;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

/**
 * Calendar Service used for Lotus Notes.
 *
 */
public class NotesCalendarService implements CalendarServiceProvider {

    /** Service calendar type. */
    public static final String SVC_CALENDAR_TYPE = NotesCalendarService.class.getName();

    /** Calendar notes separator. */
    public static final String CALENDAR_LOTUS_SEPERATOR = "?";
    
    /** Logging. */
    private static final Logger logger = Logger
    .getLogger(NotesCalendarService.class.getPackage().getName());

    /** servive version. */
    private String _serviceVersion = null;
    
    /** Participant ID. */
    private String participantId = "";

    /** Notes runner.*/
    private NotesRunner notesRunner;

    /**
     * Checks whether a provider of this calendar type is registered and
     * whether calendar entries can be read.
     *
     * @return true if the service is usable
     */
    public boolean isValid() {
        boolean result = false;

        // check if the ServiceHub has a provider of this calendar type
        CalendarServiceProvider svcProvider = null;
        Object[] service = ServiceHub.getServicesByType(CalendarServiceProvider.SVC_TYPE);
        if (service != null) {
        	// Looks for this class's own calendar type; if several match, the last one wins.
        	for (int i=0; i<service.length; i++) {
        		CalendarServiceProvider sp = (CalendarServiceProvider) service[i];
        		if (sp.getCalendarType().equals(SVC_CALENDAR_TYPE)) {
        			svcProvider = sp;
        		}
        	}
        }
        
        if (svcProvider != null)
        {
        	try {
	            // at least make sure this doesn't throw some exception
	            getCalendarEntries(GetCalendarEmbedded.DEFAULT_CALENDAR_RANGE);
	
	            result = true;
	        } catch (CalendarException e) {
	
	            switch (e.getErrorCode()) {
	            
	        	// getCalendarEntries passes only codes 1 and 2 through unchanged. Every other
	        	// failure arrives as code 0 and falls to default.
	        	case 1:
	        	case 2:
	        	case 6:
	        	    result = true;
	        	    break;
	        	case 4:
	        	case 5:
	        	    result = false;
	        	    break;
	        	default:
	        	    // there were other errors talking to the calendar
	        	    // so don't claim to be valid
	        	    if (logger.isLoggable(Level.FINE)) {
	        	        logger.log(Level.FINE, NLS.bind(LogMessages.ncal_ex, e));
	        	    }
	                result = false;
	            }
	        } catch (Throwable e) {
	            if (logger.isLoggable(Level.FINE)) {
	                logger.log(Level.FINE, NLS.bind(LogMessages.ncal_ex, e));
	            }
	        }
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.ncal_svc_valid,
                    Boolean.valueOf(result)));
        }

        return result;
    }

    /**
     * Returns the bundle version of this plug-in.
     *
     * @return service version
     */
    public String getServiceVersion() {
        // The version is cached once found. If the bundle is null it stays null and is looked up
        // again on the next call.
        if (_serviceVersion == null) {
            final Bundle bundle = Activator.getDefault().getBundle();
            if (bundle != null) {
                final Dictionary dict = bundle.getHeaders();
                _serviceVersion = (String) dict
                        .get(org.osgi.framework.Constants.BUNDLE_VERSION);
            }
        }
        return _serviceVersion;
    }

    /**
     * Save one attached file of a calendar entry.
     *
     * @param calendarEntry calendar entry
     * @param attachName name of the attachment
     * @param path target path
     * @throws CalendarException when the file could not be saved
     */
    public void saveAttachedFile(CalendarEntry calendarEntry, String attachName,
            String path) throws CalendarException {
        // Any failure, including a null runner, discards the runner and throws: a CalendarException
        // with its own message and code, anything else as code 0 with a null message. The runner
        // stays null until init runs again.
        boolean shouldClearNotesRunner = true;
        String exMsg = null;
        int exCode = 0;
        try {
            notesRunner.saveAttachedFile(getNotesPassword(), participantId, calendarEntry.getDocumentId(), attachName, path);
            shouldClearNotesRunner = false;
        } catch (CalendarException e) {
            exMsg = e.getMessage();
            exCode = e.getErrorCode();
        } finally {
            if (shouldClearNotesRunner) {
                notesRunner = null;
                throw new CalendarException(exMsg, exCode);
            }
        }
    }

    /**
     * Save all attached files of a calendar entry.
     *
     * @param calendarEntry calendar entry
     * @param path target path
     * @throws CalendarException when the files could not be saved
     */
    public void saveAttachedFiles(CalendarEntry calendarEntry, String path)
    throws CalendarException {
        boolean shouldClearNotesRunner = true;
        String exMsg = null;
        int exCode = 0;
        try {
            notesRunner.saveAttachedFiles(getNotesPassword(), participantId, calendarEntry.getDocumentId(), path);
            shouldClearNotesRunner = false;
        } catch (CalendarException e) {
            exMsg = e.getMessage();
            exCode = e.getErrorCode();
        } finally {
            if (shouldClearNotesRunner) {
                notesRunner = null;
                throw new CalendarException(exMsg, exCode);
            }
        }
    }

    /**
     * Get calendar entrys for calendar bean.
     *
     * @param range range
     *
     * @return list of CalendarEntry objects
     *
     * @throws CalendarException Calendar Exception
     */
    public synchronized CalendarEntry[] getCalendarEntries(int range) throws CalendarException {
        // Codes 1 and 2 are rethrown and the runner is kept. Any other CalendarException discards
        // the runner and becomes code 0, and a non-array result yields null.
        boolean shouldClearNotesRunner = false;
        CalendarEntry[] result = null;
        try {
            final Object thisResult = notesRunner.getCalendarEntrys(getNotesPassword(), participantId, range);
            if (thisResult instanceof CalendarEntry[]) {
                result = (CalendarEntry[]) thisResult;
            }
            
        } catch (CalendarException e) {
            if ((e.getErrorCode() == 2) || (e.getErrorCode() == 1)) {
                throw new CalendarException(e.getMessage(), e.getErrorCode());
            }
            shouldClearNotesRunner = true;
        } finally {
            if (shouldClearNotesRunner) {
                notesRunner = null;
                throw new CalendarException(null,
                        0);
            }
            
        }

        return result;
    }

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#getCalendarType()
	 */
	@Override
	public String getCalendarType() {
		return SVC_CALENDAR_TYPE;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#getFreetime(java.lang.String, java.lang.Object, java.util.Date, java.util.Date, boolean)
	 */
	public Vector getFreetime(String proxyUsername, Object something, Date currentDate,
			Date bInterval, boolean cInterval) throws CalendarException {
		// Always returns null.
		return null;
	}

    /** Create the Notes runner and pick up the participant id.
     */
    public void init() {
        // The runner is created once and reused, while participantId is read again on every call.
        if (notesRunner == null)
            notesRunner = new NotesRunner();
        participantId = CommunityUtil.getDefaultCommunity().getUsername();
    }
    
    /** Return the password stored in credential manager. */
    public String getNotesPassword(){
        String password = CredentialStoreUtil.getCredentialStoreMgr().retrievePassword("notes_password");
        if(password == null){
            // A missing password becomes an empty string, so the runner never receives null.
            password  = "";
        }
        return password;
    }
}
