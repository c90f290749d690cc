/*
 * Check-box action that asks the library to sort alphabetically by posting "LibrarySortAlpha" as a
 * "LibrarySortOrder" notification on the session.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;

public class SortAlphaAction extends AbstractMeetingAction{

    
    public SortAlphaAction(){
        
    	super(IAction.AS_CHECK_BOX);
        init(Display.getDefault().getActiveShell());        
        setEnabled(true);
    }
    
    public void run() {
    	
    	// Only a run that leaves the box checked posts anything, and only once a session is set;
    	// unchecking sends nothing.
    	if (isChecked()){
            if (getSession()!=null){                
                getSession().getNotificationCenter().notify(this, "LibrarySortOrder", "LibrarySortAlpha");                
            }
    	}
    }

    protected void handlePolicyAvailable(Map policies) {
    }

}
