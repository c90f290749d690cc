package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Implentation of a Call Participant.
 * This class also acts as a proxy for the person objects but retains the same property change listeners as the parent object.
 */
public class CallParticipantImpl implements ICallParticipant
{
	private Person _person;
	private String _participantId;
	private boolean _initiator;
	private boolean _moderator;
	private boolean _localUser;
	private boolean _connected;
	private boolean _muted;
	private boolean _mutedByModerator;
	private boolean _speaking;
	private boolean _onHold;
    private boolean _declined;
    private boolean _terminated;
    /**
     * Stays the shared blank image unless setImage finds and loads a directory image path. That
     * image comes from the display's JFace resources, so participants with the same path share it.
     */
    private Image _image = blankImage;
    
    private List<PropertyChangeListener> _listeners;

    final static String IMAGE_BLANK = "images/unknownCaller_unofficial.jpg";
    
    
    /**
     * Static, so it is set when the class loads, before any instance initializer copies it into
     * _image. Every participant without a directory image shares this one Image.
     */
    private static final Image blankImage = TelephonyUIPlugin.getDefault().getImage(IMAGE_BLANK);
    private static final Logger logger = Logger.getLogger (CallParticipantImpl.class.getPackage().getName());

    
    /**
     * Creates a call partipant using an incoming call event.
     * @param event the incoming call event
     */
    public CallParticipantImpl(IncomingCallEvent event)
    {
    	// Incoming calls always mark the participant as both initiator and moderator.
    	this(event.getParticipantId(), event.getCommunityId(), true, true);
    }
    
    /**
     * Creates a caller partipant
     * @param participantId the rtc participant Id of the caller or callee
     * @param communityId the rtc community Id
     */
    public CallParticipantImpl (String participantId, String communityId)
    {
    	// Treated like an incoming caller: initiator and moderator are both true.
    	this(participantId, communityId, true, true);
    }
    
    /**
     * Creates a call partipant using a participant added event.
     * @param event the participant added event
     */
    public CallParticipantImpl(ParticipantAddedEvent event)
    {
    	this(event.getParticipantId(), event.getCommunityId(), event.isInitiator(), event.isModerator());
    }
    
    
    /**
     * Creates a caller partipant
     * @param participantId the rtc participant Id of the caller or callee
     * @param communityId the rtc community Id
     * @param initiator indicates if this participant is the initiator of this call.
     * @param moderator indicates if this participant is a moderator of this call
     */
    public CallParticipantImpl (String participantId, String communityId, boolean initiator, boolean moderator)
    {
    	_initiator = initiator;
    	_moderator = moderator;
    	_participantId = participantId;
    	_localUser = false;
        _listeners = new ArrayList();

        // Any failure here, including a missing PeopleService or person, is only logged. _person
        // may then stay null and _localUser stays false, so callers of getPerson must allow for
        // null.
        try
        {
        	PeopleService peopleService = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);

        	// An already known person is reused first; only then is the person looked up by id and
        	// community.
        	_person = peopleService.getPersonById(participantId);
        	if(_person == null)
        	{
        		_person = peopleService.getPerson(participantId, communityId, false);
        	}
        	setImage(_person);
        	
        	String myUserId = CommunityAdapter.getMyUserID();
        	String contactId = _person.getContactId();
        	
        	// Ids are compared trimmed and case-insensitively, so " User1 " matches "user1". A
        	// null on either side leaves the participant non-local.
        	if((contactId != null) && (myUserId != null) && (myUserId.trim().equalsIgnoreCase(contactId.trim()) == true))
        	{
        		_localUser = true;
        	}
        }
        catch(Throwable t)
        {           
    		if(logger.isLoggable(Level.WARNING))
    		{
    			logger.log(Level.WARNING, t.getMessage(), t);
    		}
        }
    }
    

    /**
     * Returns the the associated person image.
     * @return the associated person image
     */
	public Image getImage() {
		return _image;
	}
	
	
	/**
	 * Returns the participant id
	 * @return a string representing the participant id
	 */
	public String getParticipantId()
	{
		return _participantId;
	}
	
	
	/**
	 * Returns the person associated with this call participant.
	 * @return a person object
	 */
	public Person getPerson()
	{
		return _person;
	}
	
	/*
	 * Provides a status for this participant
	 */	
	public String getStatus() 
	{
		// Checks run in priority order: terminated hides everything else, speaking beats muted,
		// muted beats hold, and so on. With no flag set the status stays "connecting".
		String status = Messages.connecting;
		if(isTerminated())
		{
			status = Messages.disconnected;
		}
		else if(isSpeaking())
		{
			status = Messages.speaking;
		}
		else if(isMuted() || isMutedByModerator())
		{
			status = Messages.onMute;
		}
		else if(isOnHold())
		{
			status = Messages.on_hold;
		}
		else if(isDeclined())
		{
			status = Messages.declined;
		}
		else if(isConnected())
		{
			status = Messages.connected;
		}
		
		return status;
	}
	
	/**
	 * Returns true when the participant is the initiator
	 * @return true when the participant is the initiator
	 */
	public boolean isInitiator()
	{
		return _initiator;
	}


	/**
	 * Returns true when the participant is the local user
	 * @return true when the participant is the local user
	 */	
	public boolean isLocalUser()
	{
		return _localUser;
	}

	
	/**
	 * Returns true when the participant is a moderator
	 * @return true when the participant is a moderator
	 */
	public boolean isModerator()
	{
		return _moderator;
	}

	
	/**
	 * Returns true when the participant is connected
	 * @return true when the participant is connected
	 */
	public boolean isConnected()
	{
		return _connected;
	}


	/**
	 * Sets the connected property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_CONNECTED" or "PARTICIPANT_DISCONNECTED".
	 * @param connected
	 */
	public void setConnected(boolean connected)
	{
		String propertyName = (connected == true) ? "PARTICIPANT_CONNECTED" :  "PARTICIPANT_DISCONNECTED";
		Object oldValue = new Boolean(_connected);
		Object newValue = new Boolean(connected);
		
		//set the value prior to raising the change
		_connected = connected;
		
		propertyChanged(propertyName, oldValue, newValue);
	}
	

	/**
	 * Returns true when the participant is muted by a moderator
	 * @return true when the participant is muted by a moderator
	 */
	public boolean isMutedByModerator()
	{
		return _mutedByModerator;
	}
	
	
	/**
	 * Sets the muted by moderator property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_MUTED_BY_MODERATOR" or "PARTICIPANT_UNMUTED_BY_MODERATOR".
	 * @param muted indicates the how the mute properety will be set
	 */
	public void setMutedByModerator(boolean muted)
	{
		String propertyName = (muted == true) ? "PARTICIPANT_MUTED_BY_MODERATOR" :  "PARTICIPANT_UNMUTED_BY_MODERATOR";
		Object oldValue = new Boolean(_mutedByModerator);
		Object newValue = new Boolean(muted);
		
		//set the value prior to raising the change
		_mutedByModerator = muted;
		
		propertyChanged(propertyName, oldValue, newValue);
	}
	
	
	/**
	 * Returns true when the participant is muted
	 * @return true when the participant is muted
	 */
	public boolean isMuted()
	{
		return _muted;
	}
	
	
	/**
	 * Sets the muted property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_MUTED" or "PARTICIPANT_UNMUTED".
	 * @param muted indicates the how the mute properety will be set
	 */
	public void setMuted(boolean muted)
	{
		String propertyName = (muted == true) ? "PARTICIPANT_MUTED" : "PARTICIPANT_UNMUTED";
		Object oldValue = new Boolean(_muted);
		Object newValue = new Boolean(muted);
		
		//set the value prior to raising the change
		_muted = muted;
		
		propertyChanged(propertyName, oldValue, newValue);
	}
	
	/**
	 * Returns true when the participant is speaking
	 * @return true when the participant is speaking
	 */
	public boolean isSpeaking()
	{
		return _speaking;
	}
	
	
	/**
	 * Sets the speaking property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_SPEAKING" or "PARTICIPANT_NOT_SPEAKING".
	 * @param speaking indicates the spaking property will be set
	 */
	public void setSpeaking(boolean speaking)
	{
		String propertyName = (speaking == true) ? "PARTICIPANT_SPEAKING" : "PARTICIPANT_NOT_SPEAKING";
		Object oldValue = new Boolean(_speaking);
		Object newValue = new Boolean(speaking);
		
		//set the value prior to raising the change
		_speaking = speaking; 
		
		propertyChanged(propertyName, oldValue, newValue);
		
	}


	/**
	 * Returns true when the participant is on hold
	 * @return true when the participant is on hold
	 */
	public boolean isOnHold() 
	{
		return _onHold;
	}
	

	/**
	 * Sets the on hold property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_ON_HOLD".
	 * @param onHold indicates the on hold property will be set
	 */
	public void setOnHold(boolean onHold)
	{
		// Going on hold and coming off it both raise the event, so the status is drawn anew.
		String propertyName = "PARTICIPANT_ON_HOLD";
		Object oldValue = new Boolean(_onHold);
		Object newValue = new Boolean(onHold);
		
		//set the value prior to raising the change
		_onHold = onHold; 
		
		propertyChanged(propertyName, oldValue, newValue);
	}
	

	/**
	 * Returns true if the participant declined a call request
	 * @return true if the participant declined a call request
	 */
	public boolean isDeclined() 
	{
		return _declined;
	}

	/**
	 * Sets the terminated property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_TERMINATED".
	 * @param terminated true if the participant terminates a call   
	 */
	public void setTerminated(boolean terminated)
	{
		// The same name is used for both values, so listeners must read the new value to tell
		// setting from clearing.
		String propertyName = "PARTICIPANT_TERMINATED";
		Object oldValue = new Boolean(_terminated);
		Object newValue = new Boolean(terminated);
		
		//set the value prior to raising the change
		_terminated = terminated;
		
		propertyChanged(propertyName, oldValue, newValue); 
	}
	/**
	 * 
	 * @return true if the call is terminated .
	 */
	public boolean isTerminated() 
	{
		return _terminated;
	}
	
	/**
	 * Sets the declined property.  A property change event is raised with the property name, 
	 * "PARTICIPANT_DECLINED".
	 * @param declined indicates the declined call property will be set
	 */
	public void setDeclined(boolean declined)
	{
		// As with hold, clearing the flag is silent; only true raises PARTICIPANT_DECLINED.
		String propertyName = (declined == true) ? "PARTICIPANT_DECLINED" : null;
		Object oldValue = new Boolean(_declined);
		Object newValue = new Boolean(declined);
		
		//set the value prior to raising the change
		_declined = declined; 
		
		propertyChanged(propertyName, oldValue, newValue);
	}
	

    /**
     * Appends a listener to the property listener list.
     * @param listener the listener to add
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
    	// The listener is also registered on the Person, so it receives person changes as well;
    	// this is what lets this class stand in for the person.
    	_listeners.add(listener);
    	
    	Person person = this.getPerson();
    	if(person != null)
    	{
    		person.addPropertyChangeListener(listener);
    	}
    }
    
    
    /**
     * Removes a listener to the property listener list.
     * @param listener - the listener to remove
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
    	// Must mirror addPropertyChangeListener, or the Person keeps notifying a listener removed
    	// here.
    	_listeners.remove(listener);    	
    	Person person = this.getPerson();  
    	if(person != null)
    	{
    		person.removePropertyChangeListener(listener);
    	}
    }

    /**
     * Indicates whether the specified participantID parameter already exists in the hashtable parameter.
     * @param currentParticipants A hashtable that stores some previous call participants
     * @param newparticipantID A participantID.
     * @returns true if the specified participantID already exists
     */
	public static boolean alreadyExists(Hashtable currentParticipants,String newparticipantID)
	{
		boolean exists=false;
     	//test the table id
		if(currentParticipants!=null && currentParticipants.isEmpty()==false)
     	{
			for (Iterator i = currentParticipants.values().iterator(); i.hasNext();)
    		{
    			Object obj = i.next();
    			if(obj instanceof ICallParticipant)
    			{
    				ICallParticipant icp = (ICallParticipant)obj;
    				// The match is case-insensitive, so "ABC" counts as already present when "abc"
    				// is stored.
    				if(icp.getParticipantId().equalsIgnoreCase(newparticipantID))
                    {
                    	exists=true;
                    	break;
                    }
                }
            }			
        }
		return exists;
	}
		    


    /**
     * Set the image if found
     */
    private void setImage(Person person)
    {
    	if(person == null)
    	{
    		return;
    	}

    	DirectoryInfo info = _person.getDirectoryInfo();
    	if(info == null)
    	{
    		return;
    	}
    	
    	String path = (String)info.get("ImagePath");
    	if(path == null)
    	{
    		return;
    	}
    	
    	URL url = null;
    	try
		{
    		if(path.indexOf("http") == 0)
			{
				url = new URL(path);			
			}	
			else
			{
				url = new URL("file:///" + path);
			}
    		
        	_image = JFaceResources.getResources(Display.getDefault()).createImageWithDefault(ImageDescriptor.createFromURL(url)); 
			
		}
		catch(Throwable t)
		{
			if(logger.isLoggable(Level.FINE))
			{
				logger.log (Level.FINE, LogMessages.cannot_set_participant_image, t);
			}	
		} 
    	
    	
    }

    /**
     * Raises a property change event. 
     */
 	private void propertyChanged(String propertyName, Object oldValue, Object newValue)
 	{
    	// A null name means no event is raised; setDeclined relies on this.
    	if(propertyName == null)
    	{
    		return;
    	}

    	logger.log(Level.FINEST, "participantid : " + _participantId + " ; property " + propertyName + " ; oldvalue : " + oldValue + " ; newvalue : " + newValue);
    	
    	// Events go out even when the old and new values are equal. Listeners run synchronously on
    	// the caller's thread, which need not be the display thread.
    	PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
    	List<PropertyChangeListener> listeners;
    	synchronized (this) { listeners = new ArrayList<PropertyChangeListener>(_listeners); }
    	for (Iterator i = listeners.iterator(); i.hasNext();)
    	{
    		((PropertyChangeListener) i.next()).propertyChange(event);
    	}	
 	}
}
