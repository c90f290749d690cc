/*
 * Tray menu entry that lets a moderator end a conference call for all participants after
 * confirming in a dialog.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallForEveryoneDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;

public class HangUpTrayCallAction extends SystemTrayCallAction implements ITrayCallActionExtension {

	public HangUpTrayCallAction() {
		
	}

	@Override
	public boolean isVisible() {
		// Shown only for an AVControlShelf while isEnabled holds; the visible flag is updated to
		// match.
		if (getControl() instanceof AVControlShelf) {
			setVisible(isEnabled());
			return isEnabled();
		}
		return false;
	}

	@Override
	public void run() {
		EndCallForEveryoneDialog dialog = new EndCallForEveryoneDialog(getControl().getControlShell());
		// 11 is the dialog's return code for ending the call for everyone
		if (dialog.open()==EndCallForEveryoneDialog.END_FOR_EVERYONE_ID) {
			// Any other dialog result does nothing. Passes false, where LeaveCallTrayCallAction
			// passes true.
			getControl().stopCall(getCall(), false);	
		}
	}

	@Override
	public boolean isEnabled() {
		// Requires both a conference and that the current user moderates the call with this id.
		if (getControl().isConference() && TelephonyUtil.isModerator(getCall().getId())) {
			return true;
		}
		return false;
	}

	@Override
	public String getText() {
		return Messages.menu_end_call_for_everyone;
	}

	@Override
	public String getToolTipText() {
		return Messages.menu_end_call_for_everyone;
	}

}
