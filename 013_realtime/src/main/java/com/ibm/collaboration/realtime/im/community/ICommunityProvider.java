package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.io.InputStream;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * The ICommunityProvider handles all the operations that need to talk to the
 * user's chat account accounts, such as creating, deleting and updating chat
 * account entries.
 */
public interface ICommunityProvider {
   /**
    * Sound names. As interface fields these are implicitly public static final and shared by all
    * implementations. The NON-NLS markers keep the literals out of Eclipse string externalization,
    * since they are identifiers rather than display text.
    */
   public String SOUND_IM_RECEIVED = "ImRecieved"; //$NON-NLS-1$

   public String SOUND_CONTACT_TURNED_ONLINE = "contactTurnedOnline"; //$NON-NLS-1$

   public String SOUND_CONTACT_TURNED_OFFLINE = "contactTurnedOffline"; //$NON-NLS-1$

   /**
    * Returns the unique identifier of the Community-provider.
    * 
    * @return the unique identifier of the Community-provider
    */
   public String getId();

   /**
    * Returns the (name) of the Community-provider.
    * 
    * @return the name of the Community-provider
    */
   public String getName();

   /**
    * Returns the default icon used on displays of this component.
    * 
    * @return the icon for this component (or <code>null</code>)
    */
   public Image getIcon();

   /**
    * Return the community icon used by the community.
    * 
    * @return the community icon
    */
   public ICommunityIcon getCommunityIcon(CommunityInternal community);

   /**
    * Returns a list all community icon defined in this component
    *  
    */
   public ICommunityIcon[] getCommunityIcons();

   /**
    * Adds a new community icon to this component
    * 
    * @param iconPath
    * @return the added ICommunityIcon or null if an error occured.
    */
   ICommunityIcon addCommunityIcon(String iconPath);

   /**
    * Removes the community icon
    * 
    * @param icon
    *            the icon to remove
    */
   public void removeCommunityIcon(ICommunityIcon icon);

   /**
    * Gets a sound as a stream form the communities bundle
    * 
    * @param sound
    *            - the specific name of the sound
    */
   public InputStream getSoundPath(String sound);

   /**
    * Returns a list of the chat accountentries.
    * 
    * @return The list of chat accountentries.
    */
   public List<? extends CommunityInternal> getCommunities();

   /**
    * Creates a new chat accountconfig with provider-specific default values.
    * 
    * @return a new Community-configuration
    */
   public CommunityConfig getNewCommunityConfig();

   /**
    * Gets the chat accountentry for a given id.
    * 
    * @param id
    *            The id of the accountentry.
    * @return The accountentry if found, null otherwise.
    */
   public CommunityInternal getCommunity(String id);

   /**
    * Creates and stores a new chat account entry.
    * 
    * @param config
    *            The chat account configuration for the chat account
    * @return The new chat account entry.
    * @throws CommunityException
    */
   public CommunityInternal createCommunity(CommunityConfig config) throws CommunityException;

   /**
    * Updates an existing chat account entry if it exists. Otherwise a new
    * accountentry will be created.
    * 
    * @param config
    *            The new chat account configuration associated with the account
    *            entry
    * @return The updated chat account entry.
    * @throws CommunityException
    */
   public CommunityInternal updateCommunity(CommunityConfig config) throws CommunityException;

   /**
    * Deletes the chat account entry associated with the supplied parameters.
    * If no such chat account entry exists the operation will have no effects.
    * 
    * @param config
    *            The configuration associated with the chat account entry to
    *            delete.
    */
   public void deleteCommunity(CommunityConfig config) throws CommunityException;
}
