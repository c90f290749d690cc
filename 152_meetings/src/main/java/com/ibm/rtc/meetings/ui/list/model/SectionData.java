package com.ibm.rtc.meetings.ui.list.model;

import com.ibm.rtc.meetings.core.Session;

/**
 * Display information for creating a new section of objects viewers which can be expanded
 * and closed. 
 */
public interface SectionData extends Comparable<SectionData> 
{
	
	/**
	 * Get the text used to display the section in the UI
	 * @return the text
	 */
	public String getDisplayName();
	
	/**
	 * Determine if the object passed in is one that should be placed into this section.
	 * @param object
	 * @return
	 * 		true if the object belongs to this section
	 */
	public boolean isInSection(Object object);

	/**
	 * Determine if the section header should be visible
	 * 
	 * @return
	 * 		boolean value indicating if the section header is visible
	 */
	public boolean shouldDisplayHeader();
	
	/**
	 * Determine if the section contents should be visible
	 * 
	 * @return
	 *      boolean value indicating if the section contents should be visible
	 */
	public boolean shouldDisplayItems();

	/**
	 * Set whether items should be visible when the group is expanded
	 * @param shouldDisplay
	 * 		boolean value indicating that the grouped items should 
	 * 		visible in view when the group is expanded
	 */
	public void setShouldDisplayItems(boolean shouldDisplay);
	
	/**
	 * Set whether items should be visible when the when the items are grouped
	 * @param shouldDisplay
	 * 		boolean value indicating the section group header should be displayed
	 */
	public void setShouldDisplayHeader(boolean shouldDisplay);
	
	/**
	 * Set the Session for this SectionData object
	 * @param session
	 * 		the Session object used by the viewer 
	 */
	public void setSession(Session session);
	
	/**
	 *  Get the order to place this grouping in the viewer
	 *  
	 *  @return 
	 *  	int value representing the order to place this grouping
	 */
	public int getDisplayOrder();
	
	/**
	 * Get the section id value which this object represents
	 * 
	 * @return
	 * 		int value of the selection section 
	 */
	public int getSectionId();
	
	/**
	 * Set the item count in this section
	 * @param size
	 * 		the corrent size of this grouping
	 */
	public void setItemCount(int size);
	
	/**
	 * Get the item count
	 * @return
	 * 		int value of the current item count
	 */
	public int getItemCount();


	
}
