/*
 * Shows the video start/stop action only when the telephony plugin enables joining as audio.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;

public class VideoStartStopModifyDelegate extends CallActionModifyDelegate {
	public boolean isVisible(CallAction action) {
		// The passed action is ignored; visibility follows this global setting alone.
		if (TelephonyUIPlugin.isJoinAsAudioEnabled())
			return true;
		else
			return false;
	}
}
