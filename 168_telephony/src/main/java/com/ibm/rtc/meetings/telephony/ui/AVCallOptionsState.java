package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.rtc.meetings.core.Session;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVCallOptionsState {
	
	/**
	 * Value holding the state of video being enabled for this room
	 */
	private boolean videoOption;
	/**
	 * Value holding the state of auto mute on enter option
	 */
	private boolean autoMuteOption;
	/**
	 * Value holding the state of lock mute option
	 */
	private boolean muteLockOption;
	
	public boolean isVideoSet() { return videoOption; }

	public void setVideoOption(boolean video) { this.videoOption = video; }

	public boolean isAutoMute() { return autoMuteOption; }

	public void setAutoMute(boolean autoMute) { this.autoMuteOption = autoMute; }

	public boolean isMuteLock() { return muteLockOption;	}

	public void setMuteLock(boolean muteLock) { this.muteLockOption = muteLock;	}
	
	/**
	 * Only options that differ from the current room state are written. If nothing differs, no
	 * edit is sent.
	 */
	public void updateSpaceDetails(AVController avc) {
		Session session = avc.getSession();
		
		Map fields = new LinkedHashMap(1);
		if (avc.getSession().isRoomVideoAllowed() != videoOption) {
			fields.put("allowsVideo", String.valueOf(videoOption));
		}
		if (avc.isAutoMuted() != autoMuteOption) {
			fields.put("conferencingInfo", 
					String.valueOf(JSONUtil.setAutoMute(avc.getConferencingData(), autoMuteOption)));
		}
		if (avc.isMuteLocked() != muteLockOption) {
			fields.put("conferencingInfo", 
					String.valueOf(JSONUtil.setLockMute(avc.getConferencingData(), muteLockOption)));
		}
		
		// Update the space/room details
		if (!fields.isEmpty())
			session.editSpaceDetails(fields);
	}
}
