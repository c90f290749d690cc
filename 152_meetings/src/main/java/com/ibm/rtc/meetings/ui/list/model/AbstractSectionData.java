package com.ibm.rtc.meetings.ui.list.model;

import com.ibm.rtc.meetings.core.Session;

/**
 * Abstract superclass for SectionData.  Implements methods
 * or attributes that are common to most SectionData
 */
public abstract class AbstractSectionData implements SectionData 
{
	
	/**
	 * Boolean value representing if the header for this section should be displayed.  Defaults to true
	 */
	protected boolean shouldDisplayHeader = true;
	
	/**
	 * Boolean value representing if the items in the section should be displayed.  Defaults to true
	 */
	protected boolean shouldDisplayItems = true;
	
	/**
	 * The Session object being displayed
	 */
	protected Session session = null;
	
	/**
	 * Item count when sections are grouped
	 */
	protected int itemCount = 0;
	

	/* (non-Javadoc)
	 * @return whether the header should be visible
	 */
	public boolean shouldDisplayHeader()
	{
		// The default is true, so a header shows unless a subclass or caller turns it off.
		return shouldDisplayHeader;
	}
	
	/* (non-Javadoc)
	 * @return whether the items underneath the header should be visible
	 */
	public boolean shouldDisplayItems()
	{
		return shouldDisplayItems;
	}
	
	/**
	 * Set whether items should be visible when the group is expanded
	 * @param shouldDisplay
	 * 		boolean value indicating that the grouped items should 
	 * 		visible in view when the group is expanded
	 */
	public void setShouldDisplayItems(boolean shouldDisplay)
	{
		// This value is only stored. SectionHeader ANDs it with its own open state, so false hides
		// the items even when the section is expanded.
		this.shouldDisplayItems = shouldDisplay;
	}

	/**
	 * Set whether items should be visible when the when the items are grouped
	 * @param shouldDisplay
	 * 		boolean value indicating the section group header should be displayed
	 */
	public void setShouldDisplayHeader(boolean shouldDisplay)
	{
		this.shouldDisplayHeader = shouldDisplay;
	}
	
	/**
	 * Set the Session for this SectionData object
	 * @param session
	 * 		the Session object used by the viewer 
	 */
	public void setSession(Session session)
	{
		this.session = session;
	}

	/**
	 * Get the Session used by this objects viewer
	 * @return
	 * 		the Session object
	 */
	public Session getSession()
	{
		return session;
	}
	
	/**
	 * Set the item count in this section
	 * @param size
	 * 		the corrent size of this grouping
	 */
	public void setItemCount(int size)
	{
		// The size is stored as given; zero or negative values are not rejected.
		// SectionHeader.setItemCount reads the old value first to keep it as the previous size.
		this.itemCount = size;
	}
	
	/**
	 * Get the item count
	 * @return
	 * 		int value of the current item count
	 */
	public int getItemCount()
	{
		return itemCount;
	}
	
}
