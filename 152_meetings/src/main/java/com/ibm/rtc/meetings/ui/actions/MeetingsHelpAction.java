package com.ibm.rtc.meetings.ui.actions;

import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;

import java.util.Map;

/**
 * Trigger invocation of Help center for Meetings product.
 *
 */

public class MeetingsHelpAction extends AbstractMeetingAction {
	
	public MeetingsHelpAction(){
		super();
	}
	
	public void run(){
		
		// The call is made only for its effect, and its return value is discarded.
		HelpContentsAction.getShell();
		
	}

	/**
	 * This is a no-op
	 */
	@Override
	protected void handlePolicyAvailable(Map policies) {
		//nothing
		
	}
	
}
