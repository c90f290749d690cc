/*
 * Menu action that opens a status dialog for the current meeting's call and reuses the dialog
 * while it exists.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.dialogs.MeetingRoomPerformanceStatusDialog;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

public class MeetingRoomPerformanceAction extends AbstractMeetingAction {

	MeetingRoomPerformanceStatusDialog _dialog;

	@Override
	protected void handlePolicyAvailable(Map policies) {
	
	}

	/**
	 * Run the Action
	 */
	public void run() {
		// A new dialog is built only when there is none or the old one is disposed; without a
		// controller for the session, the dialog gets a null call.
		if (_dialog == null || _dialog.isDisposed()) {
			Session session = getSession();
			AVController controller = AVController.getController(session);
			Call call = null;
			if (controller != null) {
				call = controller.getCall();
			}
			_dialog = new MeetingRoomPerformanceStatusDialog(getShell(), call, session);
		}
		_dialog.open();
	}

}
