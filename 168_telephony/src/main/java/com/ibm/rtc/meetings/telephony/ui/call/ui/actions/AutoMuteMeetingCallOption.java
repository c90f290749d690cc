/*
 * Checkbox that turns auto mute on or off in the meeting state; only moderators can change it, and
 * other participants see it only while auto mute is on.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.rtc.meetings.telephony.ui.AVCallOptionsState;
import com.ibm.rtc.meetings.telephony.ui.AVController;

public class AutoMuteMeetingCallOption extends MeetingCallOption{

	AVCallOptionsState state;
	@Override
	public boolean isVisible() {
		AVController avc=getController();
		String muteSupported= avc.isAutoMuteSupported();
		// Support is reported as a string. null counts as supported, while "false" in any case
		// hides the option; Boolean.valueOf returns the shared Boolean.FALSE, so the == test
		// holds.
		if(muteSupported!=null && (Boolean.FALSE == Boolean.valueOf(muteSupported)))
			return false;
		if(!avc.isModerator()){
			return isChecked();
		}else
			return true;
	}
	
	public boolean isEnabled() {
		return 	getController().isModerator();
		
	}

	@Override
	public void run() {
		super.run();
		state = getController().getMeetingState();
		state.setAutoMute(super.isChecked());
	}

	@Override
	public boolean isChecked() {
		state = getController().getMeetingState();
		return state.isAutoMute();
	}

	@Override
	public String getText() {
		if (getController().isModerator()) {
			return Messages.auto_mute_check_item_mod;
		} else {
			return Messages.auto_mute_check_item;
		}
	}
	public String getToolTipText() {
		return "Auto Mute participants"; //$NON-NLS-1$
	}
}
