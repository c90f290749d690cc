/*
 * Menu or object action that opens the schedule-meeting page for the community that ActionUtils
 * picks for meetings. init disables the action, makes sure the shared ActionUtils instance exists,
 * and registers the IAction with MeetingMessageEventMgr. dispose unregisters that same IAction, so
 * it depends on init having run. Selection and active-part callbacks are ignored, so the action is
 * never enabled from inside this class.
 */
package com.ibm.collaboration.realtime.meetings.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.meetings.ActionUtils;
import com.ibm.collaboration.realtime.meetings.MeetingMessageEventMgr;
import com.ibm.collaboration.realtime.meetings.MeetingOpenUrl;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImHubMenuSchedualMeetingAction implements IWorkbenchWindowActionDelegate, IObjectActionDelegate, IActionDelegate2 {

	private IAction _action;
	
	public ImHubMenuSchedualMeetingAction() {
	}

	public void dispose() {
		MeetingMessageEventMgr.removeMeetingActionListener(_action);
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {		
	}

	public void init(final IAction action) {
		_action = action;
		_action.setEnabled(false);
		ActionUtils.getInstance(); // make sure the shared ActionUtils instance exists
		MeetingMessageEventMgr.addMeetingActionListener(_action);
	}

	public void runWithEvent(IAction action, Event event) {
		
		// When no meetings community exists the click does nothing; otherwise a new MeetingOpenUrl
		// for that community opens the schedule page.
		CommunityInternal community = ActionUtils.getCommunityForMeetings();
		if (community == null)
			return; 
		MeetingOpenUrl openUrl = new MeetingOpenUrl(community);
		openUrl.openSchedualMeeting();		
	}

}
