/*
 * A radio-style menu action that switches the participants view to show everyone. Selecting it, or
 * any room info refresh, broadcasts "ViewStateChanged" with "AllParticipants" on the session's
 * notification center. The action is disabled and hidden while the session is optimized for large
 * meetings.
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
import org.eclipse.ui.IViewPart;

public class ViewAllParticipantsAction extends AbstractMeetingAction {

	public ViewAllParticipantsAction() {
		super(Messages.viewAllParticipantsLabel, IAction.AS_RADIO_BUTTON);
		setId("com.ibm.rtc.meetings.participants.ui.actions.viewallparticipantsaction");
		// The constructor binds to whichever shell is active at creation time; init(IViewPart)
		// below can later rebind it to the view's shell.
		super.init(Display.getDefault().getActiveShell());
	}
	
	@Override
	public void run() {
		// A radio action's run can also fire when it is being unchecked, so only the checked case
		// broadcasts the view change.
		boolean checked = isChecked();
		if (getSession() != null && checked) {
			// set label 'Viewing all participants' in participants tree...
			getSession().getNotificationCenter().notify(this, "ViewStateChanged", "AllParticipants"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction#setSession(com.ibm.rtc.meetings.core.Session)
	 */
	@Override
	public void setSession(Session session) {
		// After a refresh the listener re-derives the enabled state, selects this radio item
		// again, and re-sends "AllParticipants", so a refresh always returns the tree to the full
		// list.
		super.setSession(session);
		session.getNotificationCenter().addNotificationListener("roomInfoRefreshed", new NotificationListener() { //$NON-NLS-1$
			/* (non-Javadoc)
			 * @see com.ibm.rtccore.notificationcenter.NotificationListener#notification(com.ibm.rtccore.notificationcenter.Notification)
			 */
			public void notification(Notification notification) {
				if (getSession() != null) {
					 setEnabled(! getSession().getOptimizeForLargeMeeting());
					 setChecked(true);
					 getSession().getNotificationCenter().notify(ViewAllParticipantsAction.this, "ViewStateChanged", "AllParticipants"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});
		
		// Applies the same state right away instead of waiting for the first refresh notification.
		setEnabled(!getSession().getOptimizeForLargeMeeting());
		setChecked(true);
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
		//We have to do this check here because the session is not set immediately
		if (getSession() != null && getSession().getOptimizeForLargeMeeting()) {
			visible = false;
		}
		return visible;
	}

	/**
	 * Rebinds the action to the hosting view's shell and makes this the default selected view
	 * mode.
	 */
	public void init(IViewPart view) {
		super.init(view.getSite().getShell());
		setChecked(true);
	}

}
