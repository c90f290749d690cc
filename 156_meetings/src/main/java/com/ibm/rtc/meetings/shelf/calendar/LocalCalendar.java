/*
 * Builds the shelf's meeting list from the calendar services registered with ServiceHub.
 * getCalendarEntries picks a primary provider (oNotesIntegration) and a secondary one and loads
 * entries from each through loadServiceEntries, which turns service errors into
 * LocalCalendarException codes. It then merges the results. getMeetings converts each entry with
 * getMeeting, which drops non-meetings, drafts, unaccepted notices and entries lacking a usable
 * room or chair, and then sorts the rest by start time. A single static Timer serves the meetings
 * of one load and is replaced on each successful getMeetings call.
 */
package com.ibm.rtc.meetings.shelf.calendar;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalCalendar {

	private static final Logger logger = Logger.getLogger(LocalCalendar.class.getName());
	/**
	 * Created by getMeetings and cancelled by cancelMeetingTimer; null between loads.
	 */
	private static Timer timer = null;
	public static String ROOM_URL_PATTERN = "https?://\\S*/stmeetings/room/\\S*";
	/**
	 * Plugin preference key; when true, entries without a usable room URL are dropped.
	 */
	private static String ONLY_SHOW_ENTRIES_WITH_ROOMS_PREF = "onlyShowCalendarEntriesWithRooms";
	
	/**
	 * Cancelling a java.util.Timer discards its scheduled tasks and ends its thread; nulling the
	 * field lets getMeetings create a fresh one.
	 */
	public static void cancelMeetingTimer(){
        if(timer != null){
            if(logger.isLoggable(Level.FINER))
                logger.finer("Killing Timer " + timer.hashCode());
            timer.cancel();
            timer = null;
        }
	}
	
    /**
     * Synchronized, so two loads cannot interleave their timer replacement. An exception from
     * getCalendarEntries leaves before the old timer is cancelled, so a failed load keeps the
     * previous meetings' timers.
     */
    public static synchronized List<ShelfMeeting> getMeetings() throws LocalCalendarException{
        if(logger.isLoggable(Level.FINER))
            logger.entering(LocalCalendar.class.getName(), "getMeetings");
        List<ShelfMeeting> meetings = new ArrayList<ShelfMeeting>();
        long start = System.nanoTime();
        CalendarEntry[] entries = getCalendarEntries();
        long end = System.nanoTime();
        // Nanoseconds to whole milliseconds, truncated; for example 2,500,000 ns is logged as 2
        // ms.
        long delta = (end-start)/1000000;
        if(logger.isLoggable(Level.FINER))
            logger.finer("Retrieving calendar entries took " + delta + "ms");
        // The old timer is cancelled before any entry is converted, so the timers of the previous
        // load and the new one never coexist.
        cancelMeetingTimer();
        if(entries != null){
            if(logger.isLoggable(Level.FINE))
                logger.fine("Calendar Meeting entries found, there are " + entries.length + " entries");
            // The field is null at this point: cancelMeetingTimer just cleared it, and only this
            // synchronized method assigns it. The else branch only logs.
            if(timer == null){
                if(logger.isLoggable(Level.FINE))
                    logger.fine("Creating new timer");
                timer = new Timer("LocalCalendarMeetingTimer");
            }else{
                if(logger.isLoggable(Level.FINE))
                    logger.fine("Timer was NOT NULL, synchronization failure!");
            }
            if(logger.isLoggable(Level.FINE))
                logger.fine("Timer Hash Code: " + timer.hashCode());
            
            for(int i = 0; i < entries.length; i++){
                // getMeeting returns null for rejected entries, and those are skipped.
                ShelfMeeting meeting = getMeeting(entries[i], timer);
                if(meeting != null){
                    meetings.add(meeting);
                }
            }
            
    		// sort meetings
    		Collections.sort(meetings, new Comparator<ShelfMeeting>(){

    			@Override
    			public int compare(ShelfMeeting m1, ShelfMeeting m2) {
    				// Compares with < and > rather than subtracting the longs, so no overflow can
    				// occur. Equal start times keep their input order because Collections.sort is
    				// stable.
    				if(m1.getStartTimeEpoch() > m2.getStartTimeEpoch())
    					return 1;
    				else if(m1.getStartTimeEpoch() < m2.getStartTimeEpoch())
    					return -1;
    				return 0;
    			}
    			
    		});
    		
        }
        if(logger.isLoggable(Level.FINER))
            logger.exiting(LocalCalendar.class.getName(), "getMeetings");
        // Never null; it is empty when no entries qualify.
        return meetings;
    }
	
    /**
     * Returns null for anything that is not shown. The entry must be non-null, of type "meeting"
     * and not a draft, and an unaccepted entry with a non-blank notice type is dropped. The room
     * URL comes from getMeetingURL, or from the body text when that is empty. Without a usable
     * room the entry needs a non-blank chair and is keyed by a guid; with one, the chair is copied
     * only when non-blank.
     */
    private static ShelfMeeting getMeeting(CalendarEntry oCalEntry, Timer timer){
        if(logger.isLoggable(Level.FINER))
            logger.entering(LocalCalendar.class.getName(), "getMeeting", oCalEntry);
        
        if(oCalEntry != null){
            if(oCalEntry.getType().equals("meeting") && !oCalEntry.isDraft()){
                if(!oCalEntry.isAccepted()){
                    // Example: an unaccepted entry whose notice type is " " trims to empty and is
                    // kept, while a non-blank notice type returns null.
                    if((oCalEntry.getNoticetype() != null) && (oCalEntry.getNoticetype().trim().length() != 0)){	
                        return null;
                    }
                }
                
                
                ShelfMeeting oMeeting = new ShelfMeeting();
                
                String urlStr = oCalEntry.getMeetingURL();
                if(urlStr == null || urlStr.length() == 0){
                    // parseUri returns the empty string, not null, when the body holds no room
                    // URL.
                    urlStr = LocalCalendar.parseUri(oCalEntry.getBodyInfo(), ROOM_URL_PATTERN);
                }
                
                if(urlStr == null || urlStr == ""){
                    urlStr = null;
                }else if(ShelfUtils.fillMeetingRoomFromURL(oMeeting, urlStr)){
                    if(logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE,LogMessages.foundCalRoomURL+urlStr);
                    oMeeting.setHasBodyURL(true);
                }else{
                    if(logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, "Found RoomURL but couldn't use it: " + urlStr);
                    urlStr = null;
                }
    
                if(urlStr == null){
                    //urlStr is null when no usable meeting room URL was found
                    if(MeetingsPlugin.getDefault().getPrefAsBoolean(ONLY_SHOW_ENTRIES_WITH_ROOMS_PREF)){
                        if(logger.isLoggable(Level.FINE))
                            logger.fine("preference set to only show calendar entries with meeting room URLs, skipping this entry");
                        return null; 
                    }
                    oMeeting.setChair(oCalEntry.getChair());
    
                    // Entries whose chair is missing or blank are dropped.
                    if (oMeeting.getChair() == null || oMeeting.getChair().trim().length() == 0){
                        return null;
                    }
    
                    String guid = oCalEntry.getGuid();        
                    
					// A guid of at least 32 characters is cut to its first 32, while a shorter or
					// missing guid is replaced by an MD5 of chair plus subject. Example: a
					// 40-character guid keeps characters 0 to 31, and a 20-character guid is
					// discarded.
					if (guid != null && guid.length() >= 32) {
                        guid = guid.substring(0, 32);
                    } else {
                        // String concatenation appends a null subject as the text "null".
                        String jsId = oCalEntry.getChair() + oCalEntry.getSubject();
                        if(jsId.trim().length() > 0){
                            guid = LocalCalendar.generateCalendarGuid(jsId);
                        }else{
                            return null;
                        }
                    }
                    oMeeting.setPermanentRoomIdentifier(guid);
                }else{ 
                    if((oCalEntry.getChair() != null) && (oCalEntry.getChair().trim().length() > 0)){
                        oMeeting.setChair(oCalEntry.getChair());
                    }
                }
                
                oMeeting.setInvitees(oCalEntry.getFInvitees());
                oMeeting.setEndTime(oCalEntry.getEndTime());
                oMeeting.setMeetingName(oCalEntry.getSubject());
                oMeeting.setLocation(oCalEntry.getLocation());
                oMeeting.setIsUnlisted("true");
                // Only with meeting alerts on is the shared timer handed to the meeting along with
                // its start time; otherwise just the time is set.
                if(PreferencesUtil.getShowMeetingAlert()){
                    oMeeting.setStartTime(oCalEntry.getStartTime(), timer);
                }else{
                    oMeeting.setStartTime(oCalEntry.getStartTime());
                }
                
                if(logger.isLoggable(Level.FINER))
                    logger.exiting(LocalCalendar.class.getName(), "getMeeting", oMeeting.hashCode());
                else if(logger.isLoggable(Level.FINEST))
                    logger.exiting(LocalCalendar.class.getName(), "getMeeting", oMeeting);
                
                return oMeeting;
            }
        }
        return null;
    }
    
    /**
     * Hashes the input's bytes, in the platform default charset, with MD5 and returns lowercase
     * hex. Each byte gives one or two digits with no zero padding: 0x0A gives "a" and 0xAB gives
     * "ab", so results run from 16 to 32 characters. If MD5 is unavailable the error is logged and
     * an empty string is returned.
     */
    private static String generateCalendarGuid(String input){
        if(logger.isLoggable(Level.FINE))
            logger.log(Level.FINE,"generateCalendarGuid=" + input);
        byte[] encodedPassword = input.getBytes();
        StringBuffer b = new StringBuffer();
        
        try{
            java.security.MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(encodedPassword);
            byte[] bytes = md5.digest();
            for (int i = 0; i < bytes.length; ++i){
                b.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }catch(Exception e){
            if(logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, e.getMessage(), e);
        }   
        return b.toString();
    }

    /**
     * Throws NO_NATIVE_SUPPORT_INSTALLED_EXCEPTION when ServiceHub returns no array or none of the
     * returned providers is usable. Otherwise it returns a non-null array, possibly empty, with
     * the primary entries first.
     */
    private static CalendarEntry[] getCalendarEntries() throws LocalCalendarException{
        if(logger.isLoggable(Level.FINER))
            logger.entering(LocalCalendar.class.getName(), "getCalendarEntries");
        
        Object [] oServices = ServiceHub.getServicesByType(CalendarServiceProvider.SVC_TYPE);
        
        CalendarEntry [] entries = null;

        if(oServices != null){
        	CalendarServiceProvider oNotesIntegration = null;
        	CalendarServiceProvider oOtherIntegration = null;
          
            for(int i = 0; i < oServices.length; i++){
            	CalendarServiceProvider oCS = null;
                String sCalendarType = null;
                
                // Each element is cast to CalendarServiceProvider, so an object of any other type
                // would throw ClassCastException.
                oCS = (CalendarServiceProvider)oServices[i];
                sCalendarType = oCS.getCalendarType();
                    
                if(sCalendarType != null){
                    // Types match by exact name. One name selects the primary provider, the
                    // unified-service name is skipped, and any other non-null type becomes the
                    // secondary provider. When several providers fill one role, the last in the
                    // array wins.
                    if(sCalendarType.equals("com.ibm.collaboration.realtime.calendar.notes.NotesCalendarService")){
                        if(logger.isLoggable(Level.FINE))
                            logger.fine("Found the Notes Calendar Service");
                        oNotesIntegration = oCS;
                    }
                    else if(sCalendarType.equals("com.ibm.collaboration.realtime.calendar.UnifiedCalendarService")){  
                    }
                    else{
                        if(logger.isLoggable(Level.FINE))
                            logger.fine("Found the Unified Calendar Service");
                        oOtherIntegration = oCS;
                    }
                }
            }
            
            if(oNotesIntegration == null && oOtherIntegration == null){
                if(logger.isLoggable(Level.INFO))
                    logger.log(Level.INFO, LogMessages.info_NoCalendarServiceAdded);
                throw new LocalCalendarException("", LocalCalendarException.NO_NATIVE_SUPPORT_INSTALLED_EXCEPTION);
            }
            
            if(logger.isLoggable(Level.FINER))
                logger.finer("oNotes or oOther was not null, loading Service entries");
            
            ArrayList<CalendarEntry>  entriesArr = new ArrayList<CalendarEntry>();
            

            // There can be both a Notes Integration and a Secondary Integration
            // Notes Integration is given priority
            // if the Notes Integration calls back with an Exception, then we throw it, otherwise
            //    if the Secondary integration calls back with an Exception then we look at whether
            //    or not the Notes integration is null. If it isn't null we ignore the second component
            //    exception. IF it is null, we then throw the second component exception
            // otherwise we merge everything together toss it into the array and move on.
            if(oNotesIntegration != null ){
                if(logger.isLoggable(Level.FINER))
                    logger.finer("oNotes was not null, loading Service Entries for Notes");
                // Passing the same provider twice marks it as primary inside loadServiceEntries.
                // Its exceptions are not caught here, so they abort the whole load.
                CalendarEntry [] oEntries = loadServiceEntries(oNotesIntegration, oNotesIntegration);
                if(oEntries != null){
                    for(int j = 0; j < oEntries.length; j++){
                        entriesArr.add(oEntries[j]);
                    }   
                }
            }
            if(oOtherIntegration != null){
                try{
                    if(logger.isLoggable(Level.FINER))
                        logger.finer("oOther was not null, loading Service entries using oOther");
                    // When there is no primary provider, null is passed and the secondary provider
                    // is never treated as primary.
                    CalendarEntry [] oEntries = loadServiceEntries(oOtherIntegration, oNotesIntegration);
                    if(oEntries != null){  
                        for(int k = 0; k< oEntries.length; k++){
                            entriesArr.add(oEntries[k]);
                        }
                    }
                }catch(LocalCalendarException e){
                    if(logger.isLoggable(Level.INFO))
                        logger.log(Level.INFO, e.getMessage(), e);
                    if(logger.isLoggable(Level.FINE))
                        logger.fine("Exception caught in secondary calendar component");
                    // A secondary failure is rethrown only when there is no primary provider;
                    // otherwise the primary's entries are returned alone.
                    if(oNotesIntegration == null){ 
                        if(logger.isLoggable(Level.FINE))
                            logger.fine("Notes Calendar integration was null, throwing secondary calendar exception");
                        throw e;
                    }
                }
            }
            
            if(logger.isLoggable(Level.FINE))
                logger.fine("Pulling Entries from ArrayList to CalendarEntry array");
            // The array is pre-sized, so toArray fills and returns that same array.
            entries = new CalendarEntry[entriesArr.size()];
            entries = entriesArr.toArray(entries);
            if(logger.isLoggable(Level.FINE))
                logger.fine("Done pulling Entries from ArrayList to CalendarEntry array");
        }
        else{
            if(logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, LogMessages.info_NoCalendarServicesFound);
            throw new LocalCalendarException("", LocalCalendarException.NO_NATIVE_SUPPORT_INSTALLED_EXCEPTION);
        }

        if(logger.isLoggable(Level.FINER))
            logger.exiting(LocalCalendar.class.getName(), "getCalendarEntries");
        
        return entries;

    }
    
    /*
     * This function will throw Exceptions based on what type of
     * service it is.
     */
    private static CalendarEntry[] loadServiceEntries(CalendarServiceProvider cs, CalendarServiceProvider csNotes) throws LocalCalendarException{

        if(logger.isLoggable(Level.FINER)){
            logger.entering(LocalCalendar.class.getName(), "loadServiceEntries");
            if(cs == csNotes)
                logger.finer("cs == csNotes, loading Service Entries for Notes calendar");
            else
                logger.finer("cs != csNotes, loading Service Entries for Unified Calendar");
        }
        CalendarEntry [] oCalEntries = null;
        try{
            oCalEntries = cs.getCalendarEntries( 2 ); 
    
            // Only the primary provider treats a null result as an error. The
            // LocalCalendarException thrown here is caught below as a non-calendar exception and
            // rethrown as OTHER_EXCEPTION. A null from the secondary provider is returned, and the
            // caller skips it.
            if(oCalEntries == null && cs == csNotes){
                if(logger.isLoggable(Level.FINE))
                    logger.fine("cs.getCalendarEntries(2) returned null, treating this as an exceptional condition");
                throw new LocalCalendarException("", LocalCalendarException.OTHER_EXCEPTION);
            }
            
            if(logger.isLoggable(Level.FINE)){
                logger.fine("Calendar Entries found, total number: " + oCalEntries);
                if(oCalEntries != null){
                    for(int i = 0; i < oCalEntries.length; i++){
                        logger.fine("Entries["+i+"]:  " + oCalEntries[i].getDocumentId());
                    }
                }
            }
        }catch(Exception e){
            // Every failure leaves as a LocalCalendarException. CalendarException codes 1 and 2
            // get password messages worded for the primary or the secondary provider, and any
            // other non-null code keeps the service's message and code. A null code or any other
            // exception becomes OTHER_EXCEPTION with an empty message.
            if(e instanceof CalendarException){
            	
            	if(logger.isLoggable(Level.FINE))
            		logger.log(Level.FINE, "Calendar exception getting calendar entries",(Throwable)e);

                CalendarException ec = (CalendarException)e;
                Integer iErrCode = ec.getErrorCode();
                if(iErrCode != null){
                    switch(iErrCode.intValue()){
                        // The passed-through codes 1 and 2 equal NO_PASSWORD_EXCEPTION and
                        // INVALID_PASSWORD_EXCEPTION, so callers can test getErrorCode against
                        // those constants.
                        case 1:
                            if(cs == csNotes)
                                throw new LocalCalendarException(Messages.notesNeedsPassword, iErrCode.intValue());
                            else
                                throw new LocalCalendarException(Messages.calendarNeedsPassword, iErrCode.intValue());
                        case 2:
                            if(cs == csNotes)
                                throw new LocalCalendarException(Messages.notesIncorrectPassword, iErrCode.intValue());
                            else
                                throw new LocalCalendarException(Messages.calendarIncorrectPassword, iErrCode.intValue());
                        default:
                            throw new LocalCalendarException(e.getMessage(), iErrCode.intValue());
                    }// end switch
                } 
            }else if(logger.isLoggable(Level.INFO))
                logger.log(Level.INFO, "Non-calendar exception thrown getting calendar entries - " + e.getMessage(), e);
            throw new LocalCalendarException("", LocalCalendarException.OTHER_EXCEPTION);
        }    
        if(logger.isLoggable(Level.FINER))
            logger.exiting(LocalCalendar.class.getName(), "loadServiceEntries");
        return oCalEntries;
    }
    
    /**
     * Returns the first match of pattern in text, or the empty string when there is none; the
     * pattern is compiled anew on each call.
     */
    private static String parseUri(String text, String pattern){
        String result = "";
        Matcher m = null;
        
        //create the pattern type
        Pattern patternType = Pattern.compile(pattern);
        
        //get the matcher!
        m = patternType.matcher(text);
        
        //If pattern found
        if(m.find()){
            result = m.group();
        }
        
        //return
        return result;
    }
    
}
