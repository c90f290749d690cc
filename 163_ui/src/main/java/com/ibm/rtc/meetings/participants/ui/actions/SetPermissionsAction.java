/*
 * A menu action that opens the room settings dialog on its permissions page, and is enabled only
 * for users listed as managers of the current session. Once a session is attached, the action
 * re-checks its enabled state whenever the session reports a permissions change, so rights granted
 * or revoked during a meeting show up without reopening the menu.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.ExtensionPointProcessor;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.dialogs.EditRoomSettingsDialog;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.List;
import java.util.Map;

public class SetPermissionsAction extends AbstractMeetingAction  {
	
	/**
	 * Extension point id whose contributions are collected in run() and handed to the settings
	 * dialog as its pages.
	 */
	public static final String EXT_EDIT_DIALOG = "com.ibm.rtc.meetings.ui.editDialogContribution"; //$NON-NLS-1$
	
	public SetPermissionsAction() {
		super();
		setText(Messages.setPermissionsMenuLabel);
		setToolTipText(Messages.setPermissionTooltip);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction#setSession(com.ibm.rtc.meetings.core.Session)
	 */
	@Override
	public void setSession(Session session) {
		// The parent call comes first because checkEnableAction reads the session back through
		// getSession().
		super.setSession(session);
		
		checkEnableAction();
		PermissionsHandler handler = new PermissionsHandler();
		// A new handler is registered on each call, and every permissions-changed notification
		// re-runs the manager check.
		session.getNotificationCenter().addNotificationListener("notification.permissionsChanged", handler); //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction#handlePolicyAvailable(java.util.Map)
	 */
	@Override
	protected void handlePolicyAvailable(Map policyMap) {
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		List extensions = ExtensionPointProcessor.getExtensionPointProcessor().getExtensionsForId(EXT_EDIT_DIALOG);
		EditRoomSettingsDialog dialog = new EditRoomSettingsDialog(getShell(),getSession(),extensions);
		// Preselects the permissions contribution so the dialog opens on that page and not on the
		// first one.
		dialog.setSelection(PermissionsEditDlgContribution.ID);
		dialog.open();
	}
	
	protected void checkEnableAction() {
		// The user counts as a manager only if their user name appears in the session's managers
		// collection: a user named "ann" with managers ["ann","bob"] gets the action enabled, and
		// any other name disables it. A session must already be set.
		if(getSession().getManagers().contains(getSession().getUserName())) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}
	
	private class PermissionsHandler extends NotificationAdapter {
		public void notification(Notification notification) {
			checkEnableAction();
		}
	}
}
