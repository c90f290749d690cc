/*
 * Checkbox that stores whether video is included in the meeting state; only moderators can change
 * it.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.rtc.meetings.telephony.ui.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

public class AllowVideoMeetingCallOption extends MeetingCallOption{

	@Override
	public boolean isVisible() {
		// Moderators see it when video is supported and the disableVideo preference is off; others
		// see it only when the controller reports video both supported and allowed.
		if (getController().isModerator()) {
			return isVideoSupported();
		} else {
			return getController().isVideoSupportedAndAllowed();
		}
	}

	
	public boolean isEnabled() {
		return getController().isModerator();
	}
	@Override
	public void run() {
		super.run();
		state = getController().getMeetingState();
		// Copies the toggled checkbox value into the meeting state, where isChecked reads it back.
		state.setVideoOption(super.isChecked());
	}

	@Override
	public boolean isChecked() {
		state = getController().getMeetingState();
		return state.isVideoSet();
	}

	@Override
	public String getText() {
		if (getController().isModerator()) {
			return Messages.include_video_mod;
		} else {
			return Messages.include_video_participants;
		}
	}
	
	/**
	 * @return true if room video is allowed
	 */
	private boolean isRoomVideoAllowed() {
		return getController().getSession().isRoomVideoAllowed();
	}

	/**
	 * @return true if video is not disabled and video is supported
	 */
	private boolean isVideoSupported() {
		// check system video disabled setting
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		boolean videoDisabled = false;
		videoDisabled = store.getBoolean("disableVideo"); //$NON-NLS-1$
		// When disableVideo is true, the option is hidden from moderators whatever the controller
		// reports.
		if (videoDisabled) {
			return false;
		} else {
			return getController().isVideoSupported();
		}
	}

}
