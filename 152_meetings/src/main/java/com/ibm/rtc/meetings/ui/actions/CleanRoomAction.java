package com.ibm.rtc.meetings.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * This Action cleans the meeting room of all content.
 * The clean room notification is sent when the action is confirmed.
 * This Action is enabled depending on whether the user who is logged in to the
 * session is a session manager, or not.
 */
public class CleanRoomAction extends AbstractMeetingAction {
	private PermissionsHandler handler = null;

	public CleanRoomAction() {
		super();
		setText(Messages.cleanRoomBtnText);
		this.setToolTipText(Messages.cleanRoomBtnText);
	}

	/**
	 * Nothing here depends on policies. Enablement comes only from the managers list.
	 */
	@Override
	protected void handlePolicyAvailable(Map policies) {
		// do nothing on this handler
		
	}

	@Override
	public void run() {
		handleCleanRoom();
	}
	
	protected void handleCleanRoom(){
			
		int result = this.displayConfirmDialog();
		// MessageDialog.OK is 0, the index of the "yes" button, so only that choice cleans the
		// room. Any other result leaves the room untouched.
		if (result == MessageDialog.OK){
			// Send the notification in a background job
			Job cleanRoom = new Job("cleanroom") { //$NON-NLS-1$
				public IStatus run(IProgressMonitor monitor) {
					// The job itself is the notification source, and no data is attached.
					session.getNotificationCenter().notify(this, "cleanRoom",null);
					return Status.OK_STATUS;
				}							
			};
			
			cleanRoom.setPriority(Job.SHORT);
			cleanRoom.schedule();
		}
	}
	
	/**
	 * This method displays a confirmation dialog, asking the session manager if they are sure they
	 * want to clean the room.  If the manager selects "yes", then the confirm dialog returns the
	 * integer result 0, indicating that the manager agrees to proceed with the clean room functionality.
	 * @return The integer result of the user's entry which is 0 upon positive confirmation.
	 */
	protected int displayConfirmDialog() {
		// The final argument 0 makes "yes" the default button.
		MessageDialog dlg = new MessageDialog(getShell(),
				                 Messages.cleanRoomDlgTitle,
				                 MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"),
				                 Messages.cleanRoomDlgMsg,
				                 MessageDialog.WARNING,
				                 new String[] {
                         			Messages.action_yes, Messages.action_no},
                         		0);
		return dlg.open();
	}
	
	public void setSession(Session session){
		super.setSession(session);
		// Enablement is evaluated as soon as the session arrives. It is evaluated again on every
		// permissions change, and each call to setSession adds another listener; dispose removes
		// the last one added.
		checkEnableAction();
		handler = new PermissionsHandler();
		session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", handler);
	}

	@Override
	public void dispose() {
		if (session != null && handler != null) {
			session.getNotificationCenter().removeNotificationListener("notification.permissionsChanged", handler);
		}
		super.dispose();
	}
	protected void checkEnableAction(){
		// The action is enabled only when the user name is contained in the session's managers
		// collection.
		if (getSession().getManagers().contains(getSession().getUserName())){
			setEnabled(true);
		}else{
			setEnabled(false);
		}
	}
	private class PermissionsHandler extends NotificationAdapter {
		public void notification(Notification notification){
			// The notification's content is ignored. Any permissions change triggers a full
			// recheck.
			checkEnableAction();
		}
	}
}
