package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * Base for message tags. It holds the names, the icon paths and the icon images, which are loaded
 * on first use. Subclasses only have to supply the CSS style.
 */
public abstract class AbstractMessageTag implements IMessageTag {
	
	//Hold the name of the tag that will identify it and should be unique.
	protected String tagName = null;
	
	//Hold the path to the image used for the tag
	protected String tagImagePath = null;
	
	//Hold the path to the mouse over image used for the tag
	protected String mouseOverTagImagePath = null;
	
	//Holds the loaded Image for this tag
	protected Image iconImage = null;
	protected Image mouseOverIconImage = null;
	
	//holds a display name associated to this tag
	protected String displayName = null;
	
	//Hold whether or not the tag is a fixed tag or not
	protected boolean isFixedTag = false;
	
	//Hold whether or not the tag can be the enter key to trigger a send from the message box
	protected boolean canEnterAsInitialTag = true;
	
	//Holds a value for this tag indicating its location in the display order of the tag bar
	private int dispOrder;

	/**
	 * Provide the style text for the tag within the html document
	 * @return String containing the css style for the transcript.
	 */
	public abstract String getCssStyleForTag();
	
	/**
	 * Provide a list of Strings that can be used for the filtering of the tag and messages sent with it
	 * @return String array containing the tag name.
	 */
	public String[] getFilterableStrings(){
		// Returns a one-element array whose element is null while no tag name is set.
		return new String[] {tagName};
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.messages.IMessageTag#setTagDisplayName(java.lang.String)
	 * 
	 * The display name can override the tag name in display locations if desired.
	 * 
	 * @param name to set for a display name for this tag
	 * 
	 */
	public void setTagDisplayName(String name){
		displayName = name;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.messages.IMessageTag#getTagDisplayName()
	 * 
	 * The display name can override the tag name in display locations if desired.
	 * 
	 * @return String of a display to use for this tag
	 * 
	 */
	public String getTagDisplayName(){
		return this.displayName;
	}
	
	/**
	 * Set the Image for the tag
	 */
	protected void setIconImage(Image iconImage) {
		this.iconImage = iconImage;
	}
	
	/**
	 * Returns an image from the plug-ins image registry or loads it if its not already registered 
	 * @return Image the image that has been loaded
	 */
	
	public Image getImageFromURL(URL url){
		// The URL's string form is the registry key, so every tag using the same URL text shares
		// one Image.
		String urlStr = url.toString(); // TODO: Better validation / caching of the image 
		ImageRegistry imgReg = MeetingsUIPlugin.getDefault().getImageRegistry();
		Image img = imgReg.get(urlStr);
		if ( img != null ) return img;
		
		ImageDescriptor descriptor = imgReg.getDescriptor(urlStr);
		if (descriptor != null) {
			// ImageRegistry.put rejects a key that is already present. So an entry holding only a
			// descriptor is removed before the created image is stored under the same key.
			img = descriptor.createImage();			
			// Remove and put again so the registry holds the newly created image
			imgReg.remove(urlStr);
			imgReg.put(urlStr, img);
		}
		else {
			// This URL has not been used before: load it and register it so later calls get the
			// same Image back.
			descriptor = ImageDescriptor.createFromURL(url);
			img = descriptor.createImage();
			imgReg.put(urlStr, img);
		}
		return img;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.messages.IMessageTag#getIconImage()
	 * 
	 * Will get the image set for the tag and will set a internal reference to it.
	 * If the icon is not found it will return null.
	 * 
	 */
	public Image getIconImage() {
		if (iconImage == null) {
			URL url = null;
			try {
				// The path must be a full URL with a protocol. A relative path or null fails here,
				// the stack trace is printed and null is returned. Because iconImage stays null,
				// every later call tries again.
				url = new URL(getIconPath());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (url != null) {
				iconImage = getImageFromURL(url);
			}
		}
		return iconImage;
	}

	/**
	 * Get the mouse over icon image
	 * @return null if no mouse over image or the image
	 */
	public Image getMouseOverIconImage(){
		// A null path is checked first, so a tag without a mouse over image just gets null back.
		if(mouseOverIconImage == null && getMouseOverIconPath() != null){
			URL url = null;
			try {
				url = new URL(getMouseOverIconPath());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			if (url != null) {
				mouseOverIconImage = this.getImageFromURL(url);
			}
		}
		return mouseOverIconImage;
	}
	
	/**
	 * Return the path to the icon assuming the extension used the similar icon paths as this plugins xml
	 */
	public String getIconPath(){
		return tagImagePath;
	}
	
	/**
	 * Set the path to the icon assuming the extension used the similar icon paths as this plugins xml
	 */
	public void setIconPath(String mouseOverPath){
		// Clears the loaded icon so the next getIconImage loads from the new path. No leading "/"
		// is stripped here.
		tagImagePath = mouseOverPath;
		if(iconImage != null){
			iconImage = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.messages.IMessageTag#setCanEnterAsInitialTag(boolean)
	 */
	public void setCanEnterAsInitialTag(boolean canEnterAsInitialTag) {
		this.canEnterAsInitialTag = canEnterAsInitialTag;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.messages.IMessageTag#getCanEnterAsInitialTag()
	 */
	public boolean getCanEnterAsInitialTag() {
		return this.canEnterAsInitialTag;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.messages.IMessageTag#isFixedTag()
	 */
	public boolean isFixedTag() {
		return this.isFixedTag;
	}
	
	/*
	 * Sets the boolean for if this tag is a fixed tag or not.
	 */
	protected void setFixedTag(boolean isFixedTag) {
		this.isFixedTag = isFixedTag;
	}

	/**
	 * Return the path to the mouse over icon assuming the extension used the similar icon paths as this plugins xml
	 */
	public String getMouseOverIconPath(){
		return mouseOverTagImagePath;
	}
	
	/**
	 * Set the path to the mouse over icon assuming the extension used the similar icon paths as this plugins xml
	 */
	public void setMouseOverIconPath(String mouseOverPath){
		mouseOverTagImagePath = mouseOverPath;
		
		// On Windows a leading "/" is removed, so "/icons/x.gif" is stored as "icons/x.gif". On
		// Windows the path must therefore be non-null.
		if(OSUtils.isWin32()){
			if(mouseOverTagImagePath.startsWith("/"))//$NON-NLS-1$
				mouseOverTagImagePath = mouseOverPath.substring(1, mouseOverPath.length());
		}
		
		// Clearing the loaded image makes the next getMouseOverIconImage load from the new path.
		if(mouseOverIconImage != null){
			mouseOverIconImage = null;
		}
	}

	/**
	 * Return the short string version to use in tooltips associated to the tag.
	 * Ideally that could be appended to a display name of the tag and will provide helpful information for the context being displayed.
	 */
	public String getShortHoverTooltip(){
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Return the associated long text version to use in tooltips associated to the tag.
	 */
	public String getLongHoverTooltip(){
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return null or String with style related info
	 */
	public String getStyle(){
		return null;
	}
	
	public void setTagName(String tagName){
		this.tagName = tagName;
	}
	
	/**
	 * Returns a string representing the tag name.
	 * OverRide this method to provide the tag name.
	 * @return null or the String tag name.
	 */
	public String getTagName(){
		return tagName;
	}
	
	// Default method to indicate whether the message represents a system message,
	// or a discussion message (contains actual conversation between users)
	public boolean isSystemMessage() {
		return false;
	}
	
	// Default method to indicate whether the message represents a system message,
	// or a discussion message (contains actual conversation between users)
	public boolean isDiscussionMessage() {
		return true;
	}
	
	public void setDisplayOrder(int dispOrder){
		this.dispOrder = dispOrder;
	}

	public int getDisplayOrder(){
		return this.dispOrder;
	}
}
