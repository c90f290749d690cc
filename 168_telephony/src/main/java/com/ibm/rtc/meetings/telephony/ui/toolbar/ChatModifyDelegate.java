/*
 * Hides the chat call action: isVisible returns false for every action passed in.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;

public class ChatModifyDelegate extends CallActionModifyDelegate {

	@Override
	public boolean isVisible(CallAction action) {
		return false;
	}

}
