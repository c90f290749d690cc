/*
 * Tray menu entry that leaves the current call, offered only when the call supports leaving.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;

public class LeaveCallTrayCallAction extends SystemTrayCallAction implements ITrayCallActionExtension {

	/**
	 * Constructor
	 */
	public LeaveCallTrayCallAction() {
		super();
	}

	@Override
	public boolean isVisible() {
		if (getControl() instanceof AVControlShelf) {
			// Visible only for an AVControlShelf whose call allows leaving; the visible flag is
			// updated to match.
			setVisible(isEnabled());
			return isEnabled();
		}
		return false;
	}

	@Override
	public void run() {
		// Passes true, where HangUpTrayCallAction passes false.
		getControl().stopCall(getCall(), true);
	}

	@Override
	public boolean isEnabled() {
		// A null call, or one without the leaveCall capability, disables the entry.
		if (getCall()!= null && getCall().isCapabilitySupported("leaveCall")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	@Override
	public String getText() {
		return Messages.tooltip_leave_call;
	}

	@Override
	public String getToolTipText() {
		return Messages.tooltip_leave_call;
	}
}
