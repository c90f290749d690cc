package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks before an invitation goes to more people than the contact-list preferences allow
 * without asking.
 */
public class InvitationUtils {

	/**
	 * Returns IDialogConstants.OK_ID when no confirmation is needed, else the button the user
	 * pressed (YES_ID to go on). Ticking the box stops further confirmations.
	 */
	public static int openInviteConfiramationDialog(Shell shell, int inviteeCount) {
		ImHub imHub = ImHub.getDefault();
		if (!imHub.getPrefAsBoolean(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES)
				|| inviteeCount <= imHub.getPrefAsInt(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER)) {
			return IDialogConstants.OK_ID;
		}
		MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(shell,
				Messages.inviteToConfirmationHeader,
				NLS.bind(Messages.inviteToConfirmation, String.valueOf(inviteeCount)),
				Messages.inviteToConfirmationCheckbox, false, null, null);
		if (dialog.getToggleState() && dialog.getReturnCode() == IDialogConstants.YES_ID) {
			imHub.storePref(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES, false);
		}
		return dialog.getReturnCode();
	}
}
