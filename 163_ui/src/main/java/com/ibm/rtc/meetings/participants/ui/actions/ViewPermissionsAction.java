/*
 * A push-button action that opens a dialog showing the current session's permissions. It uses the
 * same message as its label and its tooltip. run() builds a new dialog on the action's shell each
 * time, so nothing is kept between openings.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.participants.ui.ViewPermissionsDialog;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

import org.eclipse.jface.action.IAction;

/**
 * Viewing permission to the current user
 */
public class ViewPermissionsAction extends AbstractMeetingAction {
	
	public ViewPermissionsAction() {
		super(IAction.AS_PUSH_BUTTON);
		setText(Messages.viewPermissionsActionTxt);
		setToolTipText(Messages.viewPermissionsActionTxt);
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
		ViewPermissionsDialog dialog = new ViewPermissionsDialog(getShell(), getSession());
		dialog.open();
	}
	
}
