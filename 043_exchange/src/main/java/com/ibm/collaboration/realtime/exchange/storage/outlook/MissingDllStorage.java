/*
 * Provides an inert Session that does no work: queries return null, boolean operations return
 * false, and the setters and dispose do nothing. When the native storage reports itself invalid,
 * OutlookSession wraps this class in a dynamic proxy, so callers get empty results instead of
 * native calls.
 */
package com.ibm.collaboration.realtime.exchange.storage.outlook;

import com.ibm.collaboration.realtime.exchange.storage.Appointment;
import com.ibm.collaboration.realtime.exchange.storage.Attachment;
import com.ibm.collaboration.realtime.exchange.storage.MessageMemento;
import com.ibm.collaboration.realtime.exchange.storage.PersonMemento;
import com.ibm.collaboration.realtime.exchange.storage.Session;

import java.util.Date;
import java.util.Vector;

class MissingDllStorage implements  Session
{
	 
	@Override
	public Appointment[] getAppointments(Date startDate, int Days, boolean includeSubjectOnly)
	{
		// Callers must handle null here, as they already must for MapiJNI when no store cookie is
		// set.
		return null;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Vector getFreeTime(String server, Object recipients, Date startDate, Date endDate,
	        boolean includeSubjectOnly)
	{
		return null;
	}
	@Override
	public void dispose()
	{	}

	@Override
	public boolean isValid()
	{
		// Reporting false is how callers of isValid learn that the native storage is unavailable.
		return false;
	}

	@Override
	public String getMailProfile()
	{
	    
		return null;
	}
	
	@Override
    public String[] getMailProfiles()
    {
        return null;
    }

    @Override
    public String[] getMessageStores()
    {
        return null;
    }

    @Override
    public void setMessageStore(String serverName)
    {
    	
    }

    @Override
    public boolean deleteMessage(MessageMemento message)
    {
        // False reports that no delete took place; nothing is changed.
        return false;
    }
    
    @Override
    public boolean exportAttachmentToFile(MessageMemento message, String baseDirectory,
            String attachmentName)
    {
        return false;
    }
    
    @Override
    public MessageMemento[] getMessageHistory(PersonMemento person)
    {
        return null;
    }
    
    @Override
    public PersonMemento[] getPersonHistory()
    {
        return null;
    }
    
    @Override
    public String loadHtmlMessage(MessageMemento message)
    {
        return null;
    }
    
    @Override
    public void saveRfc822Message(MessageMemento message, String fileName, Attachment[] attachments)
    {   }
    
    @Override
    public void setTranscriptFolder(String name)
    {   }
}
