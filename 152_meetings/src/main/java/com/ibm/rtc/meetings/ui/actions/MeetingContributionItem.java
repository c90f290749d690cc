package com.ibm.rtc.meetings.ui.actions;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

/**
 * A specialized ActionContributionItem for Meetings widgets.  The
 * only customization from the norm is to check isVisible on the encapsulated
 * IAction to see if it indicates that the control should appear.
 */
public class MeetingContributionItem extends ActionContributionItem {
	
	private static Logger logger = Logger.getLogger(MeetingContributionItem.class.getName());

	public MeetingContributionItem(IAction action) {
		super(action);
	}

	
	/**
	 * Visible only if both the item and an encapsulated AbstractMeetingAction are visible.
	 */
	public boolean isVisible(){
		// The level checks avoid building log arguments when FINEST logging is off.
		if (logger.isLoggable(Level.FINEST))
			logger.entering(MeetingContributionItem.class.getName(), "isVisible", this.getId()); //$NON-NLS-1$
		boolean result = true;
		IAction action = this.getAction();
		
		// An AbstractMeetingAction must report visible and the item must be visible too. Any other
		// action relies on the item alone.
		if (action instanceof AbstractMeetingAction){
			result = ((AbstractMeetingAction)action).isVisible() && super.isVisible();
		}else{
			result = super.isVisible();
		}
		
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(MeetingContributionItem.class.getName(), "isVisible", Boolean.valueOf(result)); //$NON-NLS-1$
		return result;
	}
}
