package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Image;

/**
 * ICommunityProviderInfo (cf  {@link ICommunityProviderInfo2})
 */
public interface ICommunityProviderInfo {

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
    * Returns a list all community icon defined in this component
    *  
    */
   public ICommunityIcon[] getCommunityIcons();

   /**
    * Gets the community icon for a given icon ID defined in this component
    * 
    * @param iconId
    * @return the ICommunityIcon object for the icon if found otherwise
    * <code>null</code>
    */
   ICommunityIcon getCommunityIcon(String iconId);

   /**
    * Adds a new community icon to this component
    * 
    * @param iconPath
    * @param cleanupSourceIcon
    * @return the added ICommunityIcon or null if an error occured.
    */
   ICommunityIcon addCommunityIcon(String iconPath, boolean cleanupSourceIcon);

   /**
    * Removes the community icon
    * @param icon the icon to remove
    */
   public void removeCommunityIcon(ICommunityIcon icon);

   /**
    * Creates a new chat accountconfig with provider-specific default values.
    * 
    * @return a new Community-configuration
    */
   public CommunityConfig getNewCommunityConfig();
   
   /**
    * Returns the community Config file for the community. 
    * 
    * @return <code>File</code>  
    */
   public File getCommunityConfigFile() throws IOException;  
   
   /**
    * Creates a new communy object
    *
    *@return an ICommunity object
    */
   public CommunityInternal getNewCommunity(CommunityConfig config); 
 
   /**
    * Returns the path of the sound
    * 
    * @param path
    */
   public InputStream getSoundPath(String path);
}
