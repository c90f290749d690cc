/*
 * Ignores the base delegate's checks: isVisible returns false for every action, so invite-others
 * is never shown.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;

/**
 * Used for toolbar action.
 */
public class InviteOthersModifyDelegate extends CallActionModifyDelegate {
	@Override
	public boolean isVisible(CallAction action) {
		return false;
	}

}
