/*
 * Checkbox, visible only to moderators, whose checked state means the meeting's mute lock is off.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

public class AllowUnmuteMeetingCallOption extends MeetingCallOption{

	@Override
	public boolean isVisible() {
		return getController().isModerator();
	}
	@Override
	public void run() {
		super.run();
		state = getController().getMeetingState();
		// super.isChecked returns the value JFace just toggled, so ticking the box clears the
		// lock.
		state.setMuteLock(!super.isChecked());
	}

	@Override
	public boolean isChecked() {
		state = getController().getMeetingState();
		return !state.isMuteLock();
	}

	@Override
	public String getText() {
		return Messages.allow_unmute;
	}
}
