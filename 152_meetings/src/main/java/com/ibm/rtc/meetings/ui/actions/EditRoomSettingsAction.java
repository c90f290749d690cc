/*
 * Opens a room settings dialog and passes it the session plus the extensions registered under the
 * edit-dialog contribution ID. The action is enabled only while the session's user is one of the
 * session's managers. Enablement is set when the session arrives and is checked again by a
 * listener on permission-change notifications, which dispose removes.
 */
package com.ibm.rtc.meetings.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.ExtensionPointProcessor;
import com.ibm.rtc.meetings.ui.dialogs.EditRoomSettingsDialog;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.List;
import java.util.Map;

/**
 * Action to bring up the Edit Room Settings dialog.  Extensions with the
 * "editDialogContribution" ID are passed to the Edit Room Settings dialog.
 */
public class EditRoomSettingsAction extends AbstractMeetingAction {

	private List contributors = null;

	private PermissionsHandler handler = null;
	
	public static final String EXT_EDIT_DIALOG = "com.ibm.rtc.meetings.ui.editDialogContribution";

	public EditRoomSettingsAction(){
		super();
	}

	public void setSession(Session session){
		super.setSession(session);
		checkEnableAction();
		// Each call adds a new listener, but the handler field keeps only the newest one, so
		// dispose removes just that one.
		handler = new PermissionsHandler();
		session.getNotificationCenter().addNotificationListener("notification.permissionsChanged",handler);
	}

	public void dispose() {
		if (session != null && handler != null) {
			session.getNotificationCenter().removeNotificationListener("notification.permissionsChanged", handler);
		}
		super.dispose();
	}
	
	/**
	 * Looks up the contributions once and caches the list, so later runs reuse the same list.
	 */
	protected List getDialogContributors(){
		if (contributors == null){
			contributors = ExtensionPointProcessor.getExtensionPointProcessor().getExtensionsForId(EXT_EDIT_DIALOG);
		}
		return contributors;
	}

	public void run() {
		new EditRoomSettingsDialog(getShell(),getSession(),getDialogContributors()).open();
	}

	protected void checkEnableAction(){
		if (getSession().getManagers().contains(getSession().getUserName())){
			setEnabled(true);
		}else{
			setEnabled(false);
		}
	}

	protected void handlePolicyAvailable(Map policies) {
		//nothing
	}

	private class PermissionsHandler extends NotificationAdapter {
		public void notification(Notification notification){
			checkEnableAction();
		}
	}

}
