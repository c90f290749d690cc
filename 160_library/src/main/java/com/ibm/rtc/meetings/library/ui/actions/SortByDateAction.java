/*
 * Check-box action that posts "LibrarySortByDate" as a "LibrarySortOrder" notification; it starts
 * checked, so date order is the initial choice.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;

public class SortByDateAction extends AbstractMeetingAction{

	public SortByDateAction(){
        super(IAction.AS_CHECK_BOX);
        
        super.init(Display.getDefault().getActiveShell());
        setChecked(true);
        
	}
	
	public void run() {

		// Posts only when checked and a session is set, so unchecking, or running before
		// setSession, does nothing.
		if (isChecked()){
			if (getSession()!=null){
			    getSession().getNotificationCenter().notify(this, "LibrarySortOrder", "LibrarySortByDate");							
			}
		}
	}

    protected void handlePolicyAvailable(Map policies) {
    }
}
