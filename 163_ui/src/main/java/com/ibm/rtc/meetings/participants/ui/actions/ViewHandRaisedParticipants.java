/*
 * A radio-style menu action that switches the participants view to only those with raised hands,
 * by broadcasting "ViewStateChanged" with "HandRaisedParticipants". Its enabled state follows the
 * session's large-meeting setting at attach time and after each room info refresh. It is hidden
 * once a session in large-meeting mode is set.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;

public class ViewHandRaisedParticipants extends AbstractMeetingAction {

	public ViewHandRaisedParticipants() {
		super(Messages.viewRaisedHandsLabel, IAction.AS_RADIO_BUTTON);
		setId("com.ibm.rtc.meetings.participants.ui.actions.viewhandraisedparticipants");
		super.init(Display.getDefault().getActiveShell());
	}
	
	@Override
	public void run() {
		boolean checked = isChecked();
		// The isChecked test keeps the deselection run of this radio item from broadcasting.
		if (getSession() != null && checked) {
			// set label 'Viewing hand raised participants' in participants tree...
			getSession().getNotificationCenter().notify(this, "ViewStateChanged", "HandRaisedParticipants"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction#setSession(com.ibm.rtc.meetings.core.Session)
	 */
	@Override
	public void setSession(Session session) {
		super.setSession(session);
		// Unlike the all-participants action, a refresh here only updates the enabled state; it
		// neither checks the item nor sends a view change.
		session.getNotificationCenter().addNotificationListener("roomInfoRefreshed", new NotificationListener() { //$NON-NLS-1$
			/* (non-Javadoc)
			 * @see com.ibm.rtccore.notificationcenter.NotificationListener#notification(com.ibm.rtccore.notificationcenter.Notification)
			 */
			public void notification(Notification notification) {
				if (getSession() != null) {
					setEnabled(! getSession().getOptimizeForLargeMeeting());
				}
			}
		});
		
		// Disable Hands Raised for large mode startup
		setEnabled(!getSession().getOptimizeForLargeMeeting());
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction#handlePolicyAvailable(java.util.Map)
	 */
	@Override
	protected void handlePolicyAvailable(Map policyMap) {
		
	}
	
	@Override
	public boolean isVisible() {
		boolean visible = super.isVisible();
		//We have to do this here because the session is not set immediately
		if (getSession() != null && getSession().getOptimizeForLargeMeeting()) {
			visible = false;
		}
		return visible;
	}	

}
