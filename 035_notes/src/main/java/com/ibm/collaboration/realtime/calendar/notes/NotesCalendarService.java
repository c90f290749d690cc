package com.ibm.collaboration.realtime.calendar.notes;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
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
 * Calendar Provider:<br>
 * Provider implementation for the Lotus Notes CalendarService.
 */
public class NotesCalendarService implements CalendarServiceProvider {

	/**
	 * Fully qualified class name. isValid() matches registered providers against it, so moving or
	 * renaming the class changes which provider matches.
	 */
	public static final String SVC_CALENDAR_TYPE=NotesCalendarService.class.getName();

	/**
	 * Literal values for different ranges of calendar entry retrieval.
	 */
	public static final int DEFAULT_CALENDAR_RANGE = 2;			// 2 is default
	public static final int MIN_CALENDAR_RANGE = 1; 			// 1 is min
	public static final int MAX_CALENDAR_RANGE = 7;				// 7 is max
	
	public static final String CALENDAR_LOTUS_SEPERATOR = "?";
	
	/**
	 * Logger for this package.
	 */
	private static final Logger logger = 
					   Logger.getLogger(NotesCalendarService.class.getPackage().getName());
	
	/** 
	 * Service Version cache;
	 */
	private String _serviceVersion = null;
	
	
	/**
	 * Current user id, taken from the default community in init().
	 */
	private String participantId = "";
	

	
	
	/**
	 * Determines if this provider implementation is currently valid.
	 * @return boolean value to indicate whether the provider is valid.
	 * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#isValid()
	 */
	public boolean isValid() {
		// Try to get the calendar entries. If we get them, then all is well.
		
		boolean valid = false;
		CalendarServiceProvider svc = null;  // Will get from the serve hub
		Object svcs[];   
		
		// If several registered providers report this type, the last one in the array is kept. A
		// null array leaves validity false.
		svcs = ServiceHub.getServicesByType(SVC_TYPE);
		if (svcs != null) {
			for (int i=0; i < svcs.length; i++) {
				CalendarServiceProvider thesvc = (CalendarServiceProvider)svcs[i];
				if (thesvc.getCalendarType().equals(SVC_CALENDAR_TYPE)) {
					svc = thesvc;
				}
			}
		}
			
		if (svc != null) {
			// The probe uses this instance with range 2. The lookup above only decides whether the
			// probe runs at all.
			try {
				// try to fetch some calendar entries, then, an exception MAY result.
				getCalendarEntries(2);
				valid = true;
			} catch (CalendarException ce) {
				switch(ce.getErrorCode()) {	
					// error codes that still mean the Notes calendar is usable
					case 1:
					case 2:
					case 6:
						valid = true;
						break;
					case 4:
					case 5:
						valid = false;
						break;							
					default:
						valid = false;
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, 
									   NLS.bind(LogMessages.ncal_ex, ce));
						}						
				}					
			} catch (Throwable t) {
				// Any non-CalendarException failure, such as a null runner, leaves valid false.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, 
							   NLS.bind(LogMessages.ncal_ex, t));
				}
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, 
					   NLS.bind(LogMessages.ncal_svc_valid, valid));
		}
			
		return valid;
	}
	
	
	/**
	 * Obtain the version for the calendar service.<br>
	 * 
	 * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#getServiceVersion()
	 */
	public String getServiceVersion() {
		// Bundle-Version is read once and cached. If the bundle is null, the value stays null and
		// is looked up again on the next call.
		if (_serviceVersion == null) {
			Bundle bundle = Activator.getDefault().getBundle();
			if (bundle != null) {
				Dictionary headers = bundle.getHeaders();
				_serviceVersion = (String) headers.get("Bundle-Version");
			}
		}

		return _serviceVersion;

	}
	
	
	/**
	 * Save attached file.
	 * 
	 * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#saveAttachedFile(com.ibm.collaboration.realtime.calendar.common.CalendarEntry,
	 *      java.lang.String, java.lang.String)
	 */
	public void saveAttachedFile( CalendarEntry entry, 
								  String filename, // name of the file
								  String destination ) throws CalendarException {

		/*
		 * If NotesRunner has not been created, problem with Init.
		 */
		boolean completed = false; // until we complete the operation completely
		String exMsg = null; // default exception mesage 
		int exCode = 0; // default exception code
		// A return in the catch still runs the finally block, where completed is false. So a
		// CalendarException ends as a new one with its own message and code, and an unchecked
		// failure as one with a null message and code 0. Either way the runner is dropped, and
		// later calls fail until init() builds a new one.
		try {
			notesRunner.saveAttachedFile(getNotesPassword(), 
					participantId, entry.getDocumentId(), filename, destination);
			completed = true;
		} catch (CalendarException ce) {
			// every failure is reported from the finally block below
			switch (ce.getErrorCode()) {
			default:
				exMsg = ce.getMessage();
				exCode = ce.getErrorCode();
				return;
			}
		} finally {
			if (!completed) {
				notesRunner = null; // invalidate this
				throw new CalendarException(exMsg, exCode);
			}

		}

	}

	
	/**
	 * Save all attached file(s).
	 * 
	 * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#saveAttachedFiles(com.ibm.collaboration.realtime.calendar.common.CalendarEntry,
	 *      java.lang.String)
	 */	
	public void saveAttachedFiles( CalendarEntry entry, 
								   String destination ) throws CalendarException {
		/*
		 * If NotesRunner has not been created, problem with Init.
		 */
		boolean completed = false; // until we complete the operation completely
		String exMsg = null; // default exception mesage 
		int exCode = 0; // default exception code
		// Failure handling matches saveAttachedFile: any failure drops the runner and throws, with
		// a CalendarException's own message and code.
		try {
			notesRunner.saveAttachedFiles(getNotesPassword(), 
					participantId, entry.getDocumentId(), destination);
			completed = true;
		} catch (CalendarException ce) {
			// every failure is reported from the finally block below
			switch (ce.getErrorCode()) {
			default:
				exMsg = ce.getMessage();
				exCode = ce.getErrorCode();
				return;
			}
		} finally {
			if (!completed) {
				notesRunner = null; // invalidate this
				throw new CalendarException(exMsg, exCode);
			}
		}

	}
	

	public synchronized CalendarEntry[] getCalendarEntries(int calendarRange) throws CalendarException {

		CalendarEntry entries[] = null;
		boolean completed = true;
		String cal_op_failed_msg=null;
		int cal_op_failed_rc=0;
		
		// Codes 1 and 2 are rethrown with their own message and code, and the runner is kept.
		// Other codes drop the runner and become code 0 with a null message. Unchecked exceptions
		// pass through unchanged because completed starts true.
		try {
			Object tmpEntries = notesRunner.getCalendarEntrys(getNotesPassword(), participantId, calendarRange);
			// Any other result, including null, returns null.
			if (tmpEntries instanceof CalendarEntry[]) {
				entries = (CalendarEntry[]) tmpEntries;
			}
		} catch (CalendarException ce) {
			if ((ce.getErrorCode() == 1) || 
				(ce.getErrorCode() == 2)) {
				throw new CalendarException(ce.getMessage(), ce.getErrorCode()); 				
			} else {
				completed = false;
			}
		} finally {
			if (!completed) {
				notesRunner = null; // invalidate this
				throw new CalendarException(cal_op_failed_msg, cal_op_failed_rc);
			}
		}
		// fully completed here
		return entries;
	}

	@Override
	public String getCalendarType() {		
		return SVC_CALENDAR_TYPE;
	}

	public Vector getFreetime(String user, Object options, Date start, Date end, boolean flag) throws CalendarException {
		return null;
	}

	private NotesRunner notesRunner;
	/**
	 * Initialize Lotus Notes
	 */
	public void init() {
		// A failed construction leaves the runner null, so the next init() tries again.
		if (notesRunner==null) {
			try {
				notesRunner = new NotesRunner();					
			} catch (CalendarException ce) {		
				// Not fatal here; notesRunner simply stays null.
				switch (ce.getErrorCode()) {
				default:
					break;
				}				
			} 

		}
		// Refreshed on every init(), even when the runner already exists.
		participantId = CommunityUtil.getDefaultCommunity().getUsername();
	}
	
	/**
	 * Pull the saved password for accessing lotus notes from the credential store.
	 * @return the Lotus Notes password, or an empty string if none is stored
	 */
	public String getNotesPassword() {
		LotusNotesPlugin.getDefault().getPreferenceStore();
		String notespass = "";
		
		// for Lotus Notes
		String key = "notes_password";

		String value = CredentialStoreUtil.getCredentialStoreMgr().retrievePassword(key);
		
		// With no stored password the result is the empty string, never null.
		if (null!=value) {
			notespass = value;
		}
		
		return notespass;
	}
}
