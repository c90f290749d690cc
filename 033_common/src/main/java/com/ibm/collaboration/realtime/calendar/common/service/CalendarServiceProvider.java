package com.ibm.collaboration.realtime.calendar.common.service;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.servicehub.IInitializable;

import java.util.Date;
import java.util.Vector;

/**
 * Callers look providers up under SVC_TYPE; getFreetime returns a raw Vector, so its element type
 * is fixed by each implementation.
 */
public interface CalendarServiceProvider extends IInitializable {
	
	/**
	 * Derived from the interface's own class name, so it follows any rename or move of this
	 * interface.
	 */
	static public final 	String SVC_TYPE =  CalendarServiceProvider.class.getName();

    public String getCalendarType();
	
    /**
     * @return the version of this service
     */
    public String getServiceVersion();
    
    /**
     * Return true if the service is currently valid
     * @return true if the service is valid
     */
    public boolean isValid();   

    /**
     * Get the set of calendar entries
     * @param entries - the number of entries
     * @return - the array of Calendar entries
     */
	public CalendarEntry[] getCalendarEntries(int entries) throws CalendarException;
	
	/**
	 * 
	 * @param entry
	 * @param path
	 * @throws CalendarException
	 */
	void saveAttachedFiles(CalendarEntry entry, String path) throws CalendarException;
	
	/**
	 * 
	 * @param entry
	 * @param attachment
	 * @param path
	 * @throws CalendarException
	 */
	void saveAttachedFile(CalendarEntry entry, String attachment, String path) throws CalendarException;

	/**
	 * Get the freetime from the calendar
	 * @param sub
	 * @param participants
	 * @param startTime
	 * @param endTime
	 * @param includeTentative
	 */
	public Vector getFreetime(String sub, Object participants, Date startTime, Date endTime, boolean includeTentative) throws CalendarException;
	


}
