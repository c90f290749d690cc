package com.ibm.rtc.meetings.ui;

import org.eclipse.swt.graphics.Image;

/**
 * Base interface/class implemented by all kinds of tag objects
 *
 */
public interface IMessageTag {
	
	/**
	 * Name of this tag
	 * 
	 * @param name
	 */
	public void setTagName(String name);
	
	/**
	 * Gets the name of this tag
	 * @return
	 */
	public String getTagName();
	
	/**
	 * Indicates whether this tag should be presented as a system
	 * message or not.
	 *  
	 * @return true if this message should be a system message, 
	 * 		   false otherwise 
	 */
	public boolean isSystemMessage();
	
	/**
	 * Indicates whether this tag should be presented as a discussion
	 * message or not.
	 *  
	 * @return true if this message should be a discussion message, 
	 * 		   false otherwise 
	 */
	public boolean isDiscussionMessage();
	
	/**
	 * Sets the tag display name. If tag is a custom tag, name set here
	 * must match with name set in setTagName() by super-classes
	 * 
	 * @param displayName : The name of the tag as displayed in the UI
	 */
	public void setTagDisplayName(String displayName);
	
	/**
	 * Gets the tag display name
	 *  
	 * @return tagDisplayName 
	 */
	public String getTagDisplayName();
	
	/**
	 * This function returns an image for this tag.
	 * It may return multiple icons based on the implementation
	 * 
	 * @return : An SWT Image
	 */
	public Image getIconImage();
	
	/**
	 * This function returns an rollover image for this tag.
	 * 
	 * @return : An SWT Image
	 */
	public Image getMouseOverIconImage();
	
	/**
	 * Sets the icon path for this tag
	 * 
	 * @param iconPath : Icon path String
	 */
	public void setIconPath(String iconPath);
	
	/**
	 * Gets the icon path for this tag
	 * 
	 * @return iconPath
	 */
	public String getIconPath();
	
	/**
	 * Returns whether the tag is a fixed tag or not
	 *  
	 * @return : true if the tag is a fixed tag, false otherwise
	 */
	public boolean isFixedTag();

	/**
	 * Sets the tag icon path used when mouse pointer is over the tag
	 * 
	 * @param mouseOverIconPath
	 */
	public void setMouseOverIconPath(String mouseOverIconPath);
	
	/**
	 * Gets the tag icon path used when mouse pointer is over the tag
	 * 
	 * @return mouseOverIconPath
	 */
	public String getMouseOverIconPath();
	
	/**
	 * Returns the short hover tooltip text shown when the mouse rolls over the tag
	 * 
	 * @return tooltipTextString
	 */
	public String getShortHoverTooltip();
	
	/**
	 * Returns the long hover tooltip text shown when the mouse rolls over the tag
	 * 
	 * @return tooltipTextString
	 */
	public String getLongHoverTooltip();
	
	/**
	 * This function returns a css style that should be applied to the tag.
	 *  
	 * @return cssStyle
	 */
	public String getCssStyleForTag();
	
	/**
	 * Checks whether this tag is filterable or not
	 * 
	 * @return : true if the tag is filterable, false otherwise
	 */
	public boolean isFilterable();
	
	/** 
	 * Sets whether this tag should be visible on chat canvas 
	 * when entering text or not
	 * 
	 * @param canEnterAsInitialTag: true if the tag is visible on the initializer menu, 
	 * 								false otherwise
	 */
	public void setCanEnterAsInitialTag(boolean canEnterAsInitialTag);
	
	/**
	 * Gets the initializer menu status of the tag
	 * 
	 * @return : true if the tag can be initialized by the Menu bar, 
	 * 		     false otherwise
	 */
	public boolean getCanEnterAsInitialTag();
	
	/**
	 * Returns the tag filter string for this tag when a filter
	 * needs to be applied
	 * 
	 * @return : Tag filter string for this tag
	 */
    public String getFilterString();
    
    /**
     * Gets the array containing strings representing the filters used when
     * a filter needs to be applied.
     * 
     * @return
     */
    public String[] getFilterableStrings();
    
	/**
	 * Sets the order in which this tag appears in lists
	 * 
	 * @param displayOrder
	 */
	public void setDisplayOrder(int displayOrder);
	
	/**
	 * Gets the order in which this tag appears
	 * 
	 * @return
	 */
	public int getDisplayOrder();
	
}
