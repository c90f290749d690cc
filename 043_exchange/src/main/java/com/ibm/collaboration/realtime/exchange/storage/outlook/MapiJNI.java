/*
 * Bridges the exchange storage interfaces to a native library through JNI. A static initializer
 * loads the library and calls init() only when a registry key query succeeds, and it stores the
 * outcome in a class-wide validity flag. Each instance holds a mail profile, a message store name
 * and a transcript folder name, turning null into an empty string. The mail, calendar and history
 * work is done by native methods, while getAppointments and getFreeTime convert dates to
 * CalendarDate values and reshape arguments and results around the native calls. A class-wide
 * reference count goes up in the constructor and down in dispose, and it decides when the validity
 * flag is cleared.
 */
package com.ibm.collaboration.realtime.exchange.storage.outlook;

import com.ibm.collaboration.realtime.exchange.ExchangePlugin;
import com.ibm.collaboration.realtime.exchange.storage.Appointment;
import com.ibm.collaboration.realtime.exchange.storage.Attachment;
import com.ibm.collaboration.realtime.exchange.storage.CalendarDate;
import com.ibm.collaboration.realtime.exchange.storage.MessageMemento;
import com.ibm.collaboration.realtime.exchange.storage.PersonMemento;
import com.ibm.collaboration.realtime.exchange.storage.Session;
import com.ibm.collaboration.realtime.exchange.storage.Validation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MapiJNI implements Session, Validation
{
    private final static Logger logger =
            Logger.getLogger(ExchangePlugin.class.getPackage().getName()); // Package of exchange plugin.
    
    String profileName;
    String storeName;
    String folderName;
    /**
     * No Java code here assigns these cookies; getAppointments reads storeCookie and skips the
     * native query while it is zero.
     */
    private long sessionCookie;
    private long storeCookie;
    private long folderCookie;
    
    /**
     * Counts live instances across the class; it is changed only under the class lock, so
     * concurrent constructors and dispose calls do not lose updates.
     */
    private static int refCount = 0;
    /**
     * Only the static initializer sets this to true, so once dispose clears it, every instance
     * reports invalid, including instances created later in this class loader.
     */
    private static boolean isValid = false;
    
    static
    {
        // The library is loaded only when the registry query for this add-in key succeeds;
        // otherwise init() is never called and isValid stays false.
        if(isRegistryExist("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Office\\Outlook\\Addins\\STOutlookRibbonAddin.STOutlookRibbonAddin"))
        {
            try
            {
                System.loadLibrary("MapiJNI");
                // init() runs once per class load, after the library is linked, and its return
                // value becomes the shared validity flag.
                isValid = init();
            }
            catch (UnsatisfiedLinkError e)
            {
                // The native library could not be loaded, so this storage cannot be used.
                isValid = false;
            }
        }

    }
    
    MapiJNI(String profile)
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(MapiJNI.class.getName(), "Constructor", profile);
        }
        // The class lock is needed because refCount is static and shared by every instance.
        synchronized(MapiJNI.class)
        {
            refCount++;
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("refCount = " + refCount);
            }
        }
        /**
         * If the profile name is null, initialize to the blank string.
         */
        if(profile != null)
            profileName = profile;
        else
            profileName = "";
        storeName = "";
        folderName = "";
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(MapiJNI.class.getName(), "Constructor", profile);
        }
    }
    public boolean isValid()
    {
    	return isValid;
    }
    
    public String getMailProfile()
    {
    	return profileName;
    }
    
    public void setMessageStore(String name)
    {
    	if (name != null)
    	{
    		storeName = name;
    	}
    	else
    	{
    		storeName = "";
    	}
    }
    
    public void setTranscriptFolder(String folder)
    {
    	if (folder != null)
    	{
    		folderName = folder;
    	}
    	else
    	{
    		folderName = "";
    	}
    	// The native overload takes no argument, so folderName is assigned before it is called.
    	setTranscriptFolder();
    }
    
    public void dispose()
    {
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(MapiJNI.class.getName(), "dispose", profileName);
        }

        synchronized(MapiJNI.class)
        {
            refCount--;
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("refCount = " + refCount);
            }
        }
    	// Logs off this instance's native session before the shared count is checked below.
    	logOff();
        
        // When the last instance is disposed the shared flag is cleared, and because nothing else
        // sets it again, a later MapiJNI reports invalid.
        if (refCount == 0) 
        {
            isValid = false;
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(MapiJNI.class.getName(), "dispose", profileName);
        }
    }
    
    public native String[] getMailProfiles();
    
    public native void logOff();
    
    public native void setTranscriptFolder();
    
    public native String[] getMessageStores();
    
    public Appointment[] getAppointments(Date startDate, int days, boolean includeSubjectOnly)
    {
    	Appointment[] appointments = null;
    	GregorianCalendar calendar = new GregorianCalendar();
    	calendar.setTime(startDate);
    	// Adding to DAY_OF_YEAR carries into the next month or year, so a start plus 7 days gives
    	// an end exactly one week later, even across a year end; a negative days value puts the
    	// end before the start.
    	calendar.add(Calendar.DAY_OF_YEAR, days);
    	// While no store cookie is set, the method returns null rather than an empty array, and
    	// the native query is not made.
    	if (storeCookie != 0)
    	{
    		appointments = 
    		    getMeetings(new CalendarDate(startDate), new CalendarDate(calendar.getTime()), includeSubjectOnly);
    	}
    	return appointments;
    }    
    
    public native Appointment[] getMeetings(
            CalendarDate startDate,
            CalendarDate endDate,
            boolean includeSubjectOnly);
    
    /**
     * Collects the recipients (a single name or a vector of names) and queries the native free time.
     */
    public Vector<CalendarDate> getFreeTime(String server, Object recipients, Date startDate, Date endDate, boolean includeSubjectOnly)
    {
    	Vector<CalendarDate> v = null;
    	CalendarDate outlookStartDate = new CalendarDate(startDate);
    	CalendarDate outlookEndDate = new CalendarDate(endDate);
    	ArrayList<String> aRecipients = new ArrayList();
    	// A String becomes a one-element list and a Vector is copied element by element; null or
    	// any other type leaves the list empty, so the native call receives an empty array.
    	if (recipients instanceof String)
    	{
    		String s= (String)recipients;
    		aRecipients.add (s);
    	}
    	else if (recipients instanceof Vector)
    	{
    		
    		Vector<String> names = (Vector)recipients;
        	
        	for (String name : names)
        	{
        		aRecipients.add (name);
        	}
    	}
    	
    	CalendarDate[] calendarDates = getFreeTime (aRecipients.toArray(new String[aRecipients.size()]), 
    			outlookStartDate, outlookEndDate, includeSubjectOnly);
    	// A null native result is passed back as null; otherwise the array is copied into a Vector
    	// in the same order.
    	if (calendarDates != null)
    	{
    		v = new Vector(calendarDates.length);
    		for (int i = 0; i < calendarDates.length; i++)
    		{
    			v.add(calendarDates[i]);
    		}
    	}
    	
    	return v;
    }
    
    public native CalendarDate[] getFreeTime(
            String[] recipients,
            CalendarDate startDate,
            CalendarDate endDate,
            boolean includeSubjectOnly);
    
    public native boolean deleteMessage(MessageMemento message);
    
    public native String loadHtmlMessage(MessageMemento message);
    
    public native boolean exportAttachmentToFile(MessageMemento message, String attachmentName,
            String destinationFile);
    
    public native void saveRfc822Message(MessageMemento message, String fileName, Attachment[] attachments);
    
    public native PersonMemento[] getPersonHistory();
    
    public native MessageMemento[] getMessageHistory(PersonMemento person);
    
    public static native boolean init();
    
    
    /**
     * This function executes NATIVE Windows command line statement like <br />
     * "REG.EXE QUERY HKLM\SOFTWARE\Microsoft" to query registry.<br />
     * 
     * @param key - key to query
     * 
     * @return true for key exist, else return false.
     */
    private static boolean isRegistryExist(String key)
    {
        // rd is created only when the query exits with 0, so whether it is non-null is also the
        // method's result.
        BufferedReader rd = null;
        
        try
        {
            // Runs REG.EXE with the key and /ve, which queries the key's default value; waitFor
            // blocks until the process ends.
            Process process = Runtime.getRuntime()
                                    .exec("REG.EXE QUERY " + key + " /ve");

            if(process.waitFor() == 0) //registry key exist
                rd = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));

        }
        catch (Exception e)
        {
            // Any failure to start the process or wait for it is printed and treated as the key
            // being absent.
            e.printStackTrace();
        }
        finally
        {
            // The reader is never read from; it is closed here, but rd keeps its reference, so the
            // check below still sees it as non-null.
            if(rd != null)
            {
                try
                {
                    rd.close();
                }
                catch (Exception e1)
                {   
                }
            }
        }
        
        if(rd != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
