package com.ibm.rtc.meetings.library.ui.table;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Rectangle;

/**
 * ActionLink encloses the information for an IAction and the current bounds
 * of the drawable object.  ActionLink eliminates your need to keep track of the IAction
 *  and a rectangle for the set of base actions for a specific content object.
 */
public class ActionLink 
{
	/**
	 * the IAction that this link represents
	 */
	public IAction action;
	
	/**
	 * the active region for the link
	 */
	public Rectangle bounds;
	
	/**
	 * fallback text used when the action is missing or has no text
	 */
	private String text = null;
	
	/**
	 * value that will cause a separator to be painted before this ActionLink 
	 */
	public boolean isSeparator = false;
	
	/**
	 * returns the text for this action link, will get the text from the IAction or use
	 * the provided text if the action is null or has no text
	 * @return
	 */
	public String getText()
	{
		// Precedence is the action's own text, then the local text, then an empty string, so
		// callers never receive null.
		String theText = null;
		if (this.action != null)
			theText = this.action.getText();
		if (theText == null && this.text != null)
			theText = this.text;
		if (theText == null)
			theText = "";
		return theText;
	}
	
	/**
	 * sets the local text for this action link
	 * @param text
	 */
	public void setText(String text)
	{
		// Used only when there is no action or the action returns null text.
		this.text = text;
	}
}
