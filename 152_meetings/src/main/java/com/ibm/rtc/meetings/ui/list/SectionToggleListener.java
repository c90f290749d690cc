package com.ibm.rtc.meetings.ui.list;

/**
 * Listener interface for section open and closed behavioural events which 
 * need to be notified for display optimisation
 */
public interface SectionToggleListener
{
	
	/**
	 * Called after a SectionHeader has flipped its open state. Read the new state from
	 * isContentsVisible.
	 */
	public void sectionToggleStateChanged();
	
}
