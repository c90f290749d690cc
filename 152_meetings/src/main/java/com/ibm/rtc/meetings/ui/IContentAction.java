package com.ibm.rtc.meetings.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;

import org.eclipse.jface.action.IAction;

/**
 * An IAction tied to one content item that can also report its visibility and take part in
 * redraws.
 */
public interface IContentAction extends IAction {

	/**
	 * Supplies the session and the content this action operates on.
	 */
	public void initialize(Session session, Content associatedContent);

	public boolean isVisible();
	
	/**
	 * Sub classes should return false so that a dedicated control can be
	 * displayed in the action panel that follows the base actions. Unless
	 * specified, all actions are considered base actions.
	 * 
	 * @return true if the action works with the base actions bars, false if it
	 *         needs something different.
	 */
	public boolean isBaseAction();

	/**
	 * Is called when redrawing content. Should only be used for frequently used
	 * actions.
	 */
	public void refresh();
}
