package com.ibm.collaboration.realtime.sample.recentbuddies;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.messages.im.ImMessage;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;

/**
 * The RecentBuddy instance corresponds to and knows about one recently chatted buddy and the attributes associated with them,
 * such as the last time a chat occurred and a nickname, if available.
 */
public class RecentBuddy implements PropertyChangeListener, PersonSelection
{
	/**
	 * There is one static list shared by all buddies. Every listener hears every buddy's changes.
	 */
	static ListenerList buddyListeners = new ListenerList();
	
	Person person;
	String nickname;
	boolean isPrimary = false;
	boolean isExcluded = false;
	int chatCount = 0;
	Image image;
	String lastConversationID;
	/**
	 * A value of 0 means no chat was recorded on this instance. getLastChatTime then falls back to
	 * the person's value.
	 */
	long lastChatTime;
	String communityHost;
	boolean isExternal = false;
	
	/**
	 * Add a property change listener
	 * @param listener
	 */
	public static void addPropertyChangeListener( IRecentBuddyListener listener )
	{
		buddyListeners.add( listener );
	}
	
	/**
	 * Generate a property change event 
	 * @param buddy	The affected buddy, or null if not known.
	 * @param propertyName	The name of the changed property.
	 */
	public static void firePropertyChangeEvent( RecentBuddy buddy, String propertyName )
	{
		// Listeners are iterated over a snapshot array, so a listener may add or remove listeners
		// while events are dispatched.
		Object[] localListeners = buddyListeners.getListeners();
		
		for ( int i = 0; i < localListeners.length; i++ )
			((IRecentBuddyListener)localListeners[i]).handleBuddyPropertyChange( buddy, propertyName );
	}
	
	/**
	 * Generate a property change event that forces a refresh
	 */
	public static void firePropertyChangeRefresh()
	{
		// A null buddy and null property mean "refresh everything".
		firePropertyChangeEvent(null, null);
	}
	
	/**
	 * Remove a property change listener
	 * @param listener
	 */
	public static void removePropertyChangeListener( IRecentBuddyListener listener )
	{
		buddyListeners.remove( listener );
	}
	
	/**
     * Construct a RecentBuddy instance with:
     * @param person 		The person object associated with the chat
     * @param communityHost	The host name of the community of the person
     */
	public RecentBuddy( Person person, String communityHost )
	{
		this.person = person;
		this.communityHost = communityHost;
		// Each buddy listens to its person. dispose or resetPerson must run to detach it.
		person.addPropertyChangeListener(this);
	}
	
	/**
	 * Reset the RecentBuddy instance with a new Person instance, leaving the rest of the data as is.
	 */
	public void resetPerson( Person person )
	{
		// The listener is removed from the old person before the swap, so only the current
		// person's changes are forwarded.
		this.person.removePropertyChangeListener(this);
		this.person = person;
		person.addPropertyChangeListener(this);
	}
	
	/**
	 * Dispose the RecentBuddy instance
	 * - Disconnect the person listener from the person object
	 * - Dispose the image
	 */
	public void dispose()
	{
		person.removePropertyChangeListener(this);
		// The cached image file is deleted only if an image was loaded in memory. The file name is
		// rebuilt from the current person's id.
		if ( image != null ) {
			image.dispose();
			image = null;

			// Delete the locally cached image file
			String filespec = getLocalImageFilespec(this.getPerson());
			File fileToDelete = new File( filespec );
			fileToDelete.delete();
		}
		firePropertyChangeRefresh();
	}
	
	/**
	 * Returns the chat count for MRU buddies
	 */
	public int getChatCount()
	{
		return chatCount;
	}
	
	/**
	 * Returns the last time a chat occurred
	 */
	public long getLastChatTime()
	{
		return lastChatTime == 0 ? person.getLastChatTime() : lastChatTime;
	}
	
	/**
	 * Update the last chat time to the current time
	 */
	public void updateLastChatTime()
	{
		lastChatTime = System.currentTimeMillis();
		firePropertyChangeEvent(this, "lastChatTime");
	}
	
	/**
	 * Returns the Person object associated with this RecentBuddy instance
	 */
	public Person getPerson()
	{
		return person;
	}
	
	/**
	 * Returns the host name of the community in which this recent buddy was communicated. 
	 */
	public String getCommunityHost()
	{
		// For a person in the "unknown" community, the stored host is returned. Otherwise the host
		// comes from the live community.
		return "unknown".equals( person.getCommunityId() ) ? communityHost : getCommunityService().getCommunity(person.getCommunityId()).getHost();
	}
	
	/**
	 * Sets the host name of the community in which this recent buddy used to appear.
	 */
	protected void setCommunityHost(String communityHost)
	{
		this.communityHost = communityHost;
	}
	
	/**
	 * Increment the chat count if another conversation with the same partner identifier occurs
	 * @param message
	 * @return The current chat count
	 */
	public int incrementChatCount( ImMessage message )
	{
		// Only a change of conversation id counts. Messages in conversations A, A, B, A raise
		// chatCount by 3.
		if ( ! message.getConversationId().equals( lastConversationID ) )
		{
			chatCount++;
			lastConversationID = message.getConversationId();
			firePropertyChangeEvent(this, "chatCount");
		}
		return chatCount;
	}
	
	/**
	 * Returns whether the associated buddy is excluded from the primary list
	 */
	public boolean isExcluded()
	{
		return isExcluded;
	}
	
	/**
	 * Return whether the associated buddy is in the primary list
	 */
	public boolean isPrimary()
	{
		return isPrimary;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		String propertyName = evt.getPropertyName();
		// Only display name and status changes are forwarded to buddy listeners.
		if ( propertyName == "displayName" || propertyName == "status" )
			firePropertyChangeEvent(this, propertyName);
	}
	
	/** 
	 * Set whether this buddy is excluded from the primary list
	 */
	public void setExcluded( boolean isExcluded )
	{
		this.isExcluded = isExcluded;
		firePropertyChangeEvent(this, "isExcluded");
	}
	
	/**
	 * Set whether this buddy should be displayed in the primary list
	 */
	public void setPrimary( boolean isPrimary )
	{
		this.isPrimary = isPrimary;
		firePropertyChangeEvent( this, "isPrimary" );
	}
	
	/**
	 * Return the cached image instance associated with this buddy
	 */
	public Image getImage()
	{
		// The image is looked up in three places: the in-memory image, then the cached file, then
		// the directory "ImagePath". If none yields an image, the default persona image is used.
		if ( image != null )
			return image;
		
		String filespec = getLocalImageFilespec(this.getPerson());
		if ( new File( filespec ).exists() )	{ 
			try {
				// An unreadable cached file is removed and null is returned, so callers must
				// handle null; the next call looks the image up again.
				image = new Image(Display.getDefault(), filespec);
			} catch (SWTException s) {
				// the cached image file could not be read
				new File( filespec ).delete();
				return null;
			}
			return image;
		}

		try
		{
			DirectoryInfo dirInfo = getPerson().getDirectoryInfo();
			if (dirInfo != null) {
				String imageUrl = (String) dirInfo.get( "ImagePath" );
				if (imageUrl != null) {
					URL url = null;
					
					// Note that ImagePath may be a URL to a file system 
					// directory or a full URL to a web resource
					if (imageUrl.indexOf("http") == 0) {
						url = new URL( imageUrl );
					} else {
						url = new URL( "file:///" + imageUrl );
					}
					image = ImageDescriptor.createFromURL( url ).createImage();
					
					// Store image locally to cache image data for this Person
					ImageLoader imageLoader = new ImageLoader();
					imageLoader.data = new ImageData[] {image.getImageData()};
					// The image is saved as JPEG at the filespec, so later calls load it from disk
					// instead of the directory.
					imageLoader.save(filespec, SWT.IMAGE_JPEG);
				}
			}
		}
		catch ( MalformedURLException e )
		{
			// A malformed URL leaves image null, and the default persona image is returned.
			e.printStackTrace();
		}
		if ( image == null )
			return RecentBuddiesPlugin.DEFAULT_PERSONA_IMAGE;
		return image;
	}

	/*
	 * Return the local filespec for the specified person
	 */
	private String getLocalImageFilespec(Person person) {
		StringBuffer filespec = new StringBuffer();
		String id = person.getId();

		filespec.append(RecentBuddiesPlugin.getDefault().getStateLocation());
		filespec.append(File.separator);
		// Every character that is not a letter or digit becomes '_'. For example, id "a.b@c" gives
		// "<state location>/a_b_c.jpg".
		for (int ii = 0; ii < id.length(); ii++) {

			// Filter special characters from id
			if (Character.isLetterOrDigit(id.charAt(ii))) {
				filespec.append(id.charAt(ii));
			} else {
				filespec.append('_');
			}
		}
		filespec.append(".jpg");
		return filespec.toString();
	}

    public LiveName getLiveName() {

        return person;
    }

    /**
     * This returns the "RecentBuddies" action filter only for IActionFilter. Any other adapter, or
     * a failed lookup, yields null.
     */
    public Object getAdapter(Class adapter) {
        
        LiveNameActionFilter filter = null;
        
        if (adapter.equals(IActionFilter.class)) {
            try {
	            LiveNameService liveNameService = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
                filter = liveNameService.getLiveNameActionFilter("RecentBuddies");
            } catch (ServiceException e) {
				e.printStackTrace();
            }   
        } 
        
        return filter;
    }

    /** 
     * return the nickname 
     */
	public String getNickname() {
		
		// Setting the nickname to null restores the person's display name.
		return nickname == null ? getPerson().getDisplayName() : nickname;
	}

	/**
	 * Set the nickname for this buddy
	 */
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
		firePropertyChangeEvent(this, "nickname");
	}

	public boolean isExternal()
	{
		return person != null ? person.isExternal() : isExternal;
	}

	/**
	 * Return the logged on user. Assume that the default community is where they are logged on.
	 */
	public static Person getLocalPerson() {

		// This stays null if there is no default community, no user id, or a service lookup fails.
		Person person = null;
		try
		{
			Community community = getCommunityService().getDefaultCommunity();
			if ( community != null )
			{
				String loggedUserName = community.getUserId();
				if ( loggedUserName != null )
				{
					PeopleService peopleService = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
					person = peopleService.getPerson( loggedUserName, community.getId(), false );
				}
			}
		}
		catch ( ServiceException e )
		{
			e.printStackTrace();
		}
		return person;
	}
	
	private static CommunityService getCommunityService()
	{
		// This returns null when the service hub throws.
		CommunityService communityService = null;
		try
		{
			communityService = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
		}
		catch ( ServiceException e )
		{
			e.printStackTrace();
		}
		return communityService;
	}
	
}
