/*
 * Adapts the storage session's appointments to the calendar provider interface. Both the
 * range-taking getCalendarEntries and syncCalendar fetch the current session from StorageFactory,
 * ask it for appointments starting at midnight today, and convert each Appointment into a
 * CalendarEntry. The first uses the caller's range, while syncCalendar uses the range stored by
 * setRange. The polling interval and range are plain fields that the host sets and reads; most
 * other provider operations return null, do nothing, log an informational message, or throw a
 * CalendarException. A null session counts as an invalid store: entry retrieval and the free-time
 * check throw, and isValid returns false.
 */
package com.ibm.collaboration.realtime.exchange.calendar;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.CalendarEvent;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider;
import com.ibm.collaboration.realtime.exchange.ExchangePlugin;
import com.ibm.collaboration.realtime.exchange.calendar.strings.LogMessages;
import com.ibm.collaboration.realtime.exchange.storage.Appointment;
import com.ibm.collaboration.realtime.exchange.storage.Session;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;
import com.ibm.collaboration.realtime.exchange.util.ISODateFormatter;
import com.ibm.collaboration.realtime.servicehub.IInitializable;

import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.Bundle;

/**
 * Calendar Service that supports the CalendarServiceProvider interface.
 */
public class ExchangeCalendarService implements IInitializable, CalendarServiceProvider
{
  /**
   * The calendar type identifier is the fully qualified class name, so it is unique to this
   * provider class and is what getCalendarType reports.
   */
  public static final String SVC_CALENDAR_TYPE = ExchangeCalendarService.class.getName();
  
  /** Logging */
  private final static Logger logger = Logger.getLogger(ExchangeCalendarService.class.getPackage().getName());      
  
  // Class Variables
  private int m_pollingInterval;
  /**
   * The range that syncCalendar passes as the second argument to getAppointments, read through
   * getRange; it stays 1 until setRange changes it.
   */
  private int m_range = 1;

  /**
   * Cached Bundle-Version header; it stays null until a lookup finds a bundle.
   */
  private String _serviceVersion = null;

  /**
   * @see com.ibm.collaboration.realtime.servicehub.IInitializable#init()
   */
  public void init() throws Exception
  {
    // Do nothing for this service
  }

  public String getCalendarType()
  {
    return ExchangeCalendarService.SVC_CALENDAR_TYPE;
  }

  /**
   * Returns the bundle version of the plugin, read once and cached.
   */
  public String getServiceVersion()
  {
    if (_serviceVersion == null)
    {
      ExchangePlugin plugin = ExchangePlugin.getDefault();
      Bundle bundle = plugin.getBundle();
      // With no bundle the cache stays null, so the method returns null and repeats the lookup on
      // the next call instead of caching the failure.
      if (bundle!=null)
        _serviceVersion = bundle.getHeaders().get("Bundle-Version");
    }
    return _serviceVersion;
  }

  /**
   * @see CalendarServiceProvider#getCalendarEntries(int)
   */
  public CalendarEntry[] getCalendarEntries(int range) throws CalendarException
  {
    CalendarEntry[] calEntries = null;
    // The session is looked up again on every call rather than kept in a field, so a session
    // replaced in the factory is used straight away.
    Session session = StorageFactory.getInstance().getSession();
    if ( null != session ) {
      CalendarEntry calEntry = null;

      // The query always starts at midnight today, so appointments earlier today are included, and
      // the caller's range sets how far ahead it reaches.
      Appointment[] appointments = 
        session.getAppointments( 
            ISODateFormatter.midnightToday(), range, true); 

      // Convert each Appointment into a CalendarEntry
      if (null != appointments && 0 < appointments.length)
      {
        // One CalendarEntry per appointment, in the session's order; a null or empty appointment
        // list instead gives a zero-length array, so a caller never gets null back.
        calEntries = new CalendarEntry[appointments.length];

        for (int idx=0; idx < appointments.length; idx++)
          calEntries[idx] = appointments[idx].getCalendarEntry();
      }
      else
        calEntries = new CalendarEntry[0];

    }
    else {
      // A missing session is reported as an exception rather than as an empty result, so callers
      // can tell "no appointments" apart from "no store".
      throw new CalendarException("Storage object is invalid",
          4);            
    }

    return calEntries;
  }

  /* @see CalendarServiceProvider#saveAttachedFiles(CalendarEntry, java.lang.String) */
  public void saveAttachedFiles(CalendarEntry _calEntry, String _fullPath) 
  throws CalendarException
  {
    throw new CalendarException("Not implemented", 5);
  }

  /* @see CalendarServiceProvider#saveAttachedFile(CalendarEntry, java.lang.String, java.lang.String) */
  public void saveAttachedFile(CalendarEntry entry, String attachName, String destination) 
  throws CalendarException
  {
    throw new CalendarException("Not implemented", 5);
  }

  /* @see CalendarServiceProvider#scheduleCalendarEntry(CalendarEntry) */
  public void scheduleCalendarEntry(CalendarEntry entry) throws CalendarException
  {
    throw new CalendarException("Not implemented", 5);
  }

  /* @see CalendarServiceProvider#getFreetime(java.lang.String, java.lang.Object, java.util.Date, java.util.Date, boolean) */
  public Vector getFreetime(String callerId, Object entry,
          Date startDate, Date endDate, boolean multiDayOK) throws CalendarException
  {
    if ( null == StorageFactory.getInstance().getSession() ) {
      throw new CalendarException("Storage object is invalid",
              4);
    }
    return null;
  }
  
  public String getParticipantId() {
    return null;
  }

  /* @see CalendarServiceProvider#getPassword() */
  public String getPassword() {
    return null;
  }

  /* @see CalendarServiceProvider#getPollingInterval() */
  public int getPollingInterval() {
    return m_pollingInterval;
  }

  /* @see CalendarServiceProvider#getRange() */
  public int getRange() {
    return m_range;
  }

  public void setParticipantId(String user) {
    
  }

  /* @see CalendarServiceProvider#setPassword(java.lang.String) */
  public void setPassword(String password) {
  }

  /* @see CalendarServiceProvider#setPollingInterval(int) */
  public void setPollingInterval(int interval) {
    // Only stored here; within this class it is read back only by getPollingInterval, so the host
    // decides what the interval drives.
    m_pollingInterval = interval;
  }

  /* @see CalendarServiceProvider#setRange(int) */
  public void setRange(int range) {
    // Takes effect on the next syncCalendar call through getRange; getCalendarEntries(int) ignores
    // it and uses its own argument.
    m_range = range;
  }

  public List getNotesFreetime() throws CalendarException {
    throw new CalendarException("Not implemented", 5);
  }

  /* @see CalendarServiceProvider#calendarEntryChanged(CalendarEvent) */
  public void calendarEntryChanged(CalendarEvent entry)
  {
    // Not supported in this service - notify user
    if (logger.isLoggable(Level.INFO))
      logger.info(LogMessages.info_entryChangedNotSupported);
  }
  
  /* @see CalendarServiceProvider#setStartDate(java.util.Date) */
  public void setStartDate(Date startDate) {
    // not applicable
  }
  
  /* @see CalendarServiceProvider#setEndDate(java.util.Date) */
  public void setEndDate(Date endDate) {
    // not applicable
  }

  /* @see CalendarServiceProvider#getStartDate() */
  public Date getStartDate() {
    // not applicable
    return null;
  }
  
  /* @see CalendarServiceProvider#getEndDate() */
  public Date getEndDate() {
    // not applicable
    return null;
  }

  /* @see CalendarServiceProvider#getPeople() */
  public String[] getPeople() {
    // not applicable
    return null;
  }

  /* @see CalendarServiceProvider#setPeople(java.lang.String[]) */
  public void setPeople(String[] people) {
    // not applicable
  }

  /*
   * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#syncCalendar()
   */
  public CalendarEntry[] syncCalendar() throws CalendarException {
    // Delegates to the private no-argument overload because this method receives no range; that
    // overload uses the stored range instead.
    return getCalendarEntries();
  }

  /*
   * @see com.ibm.collaboration.realtime.calendar.common.service.CalendarServiceProvider#syncCalendarEntry(com.ibm.collaboration.realtime.calendar.common.CalendarEntry)
   */
  public void syncCalendarEntry(CalendarEntry arg0) {
    if (logger.isLoggable(Level.INFO))
      logger.info(LogMessages.info_syncEntryNotSupported);    
  }

  /**
   * Valid only when a session exists and itself reports valid; unlike the retrieval methods, a
   * null session gives false rather than an exception.
   */
  public boolean isValid()
  {
    boolean valid = false;
    
    Session session = StorageFactory.getInstance().getSession();
    if (null != session)
      valid = session.isValid();
    
    return valid;
  }

  /*
   *  This is our internal method for returning the CalendarEntries
   *  since this method cannot have any arguments, we have to use our
   *  internal ones.
   */
  private CalendarEntry[] getCalendarEntries() throws CalendarException
  {
    // Same lookup and conversion as getCalendarEntries(int), with getRange() in place of the
    // argument; a change to one should be matched in the other so that both entry points return
    // the same data.
    CalendarEntry[] calEntries = null;

    Session session = StorageFactory.getInstance().getSession();
    if ( null != session ) {
      CalendarEntry calEntry = null;

      Appointment[] appointments = 
        session.getAppointments( 
            ISODateFormatter.midnightToday(), getRange(), true); 

      // Convert each Appointment into a CalendarEntry
      if (null != appointments && 0 < appointments.length)
      {
        calEntries = new CalendarEntry[appointments.length];

        for (int idx=0; idx < appointments.length; idx++)
          calEntries[idx] = appointments[idx].getCalendarEntry();
      }
      else
        calEntries = new CalendarEntry[0];

    }
    else {
      throw new CalendarException("Storage object is invalid",
          4);            
    }

    return calEntries;
  }
}
