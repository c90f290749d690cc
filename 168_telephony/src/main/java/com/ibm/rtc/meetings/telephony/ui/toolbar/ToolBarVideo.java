/*
 * Pauses or resumes the user's own video from a toolbar. The label reflects the video state, and
 * the action is visible only when enabled. Enabling requires an AVControlShelf control with an
 * available local video canvas, and neither the call nor the local participant on hold. After a
 * run, every full-screen video action's enabled state, text and image are refreshed
 * asynchronously.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import java.util.logging.Logger;

public class ToolBarVideo extends CallAction {
	static final Logger logger = Logger.getLogger(ToolBarVideo.class
			.getPackage().getName());

	@Override
	public void run() {
		if (getControl() != null) {
			getControl().pauseResumeVideo();
		}
		updateControlUI();
	}

	@Override
	public String getText() {
		AVController avController = AVController.getAVControllerForAction(this);
		if (avController == null) {
			return ""; //$NON-NLS-1$
		}

		// Checked in order: not showing with auto-start gives "starting"; no canvas gives "start";
		// muted gives "resume"; otherwise "pause". For example, a muted, showing video reads
		// "resume".
		if (!avController.isVideoShowing()
				&& avController.isAutoStartVideoEnabled()) {
			return Messages.avshelf_video_starting;
		} else if (!avController.isLocalVideoCanvasAvailable()) {
			return Messages.start_my_video;
		} else if (avController.isMyVideoMuted()) {
			return Messages.resume_my_video;
		} 
		
		return Messages.pause_my_video;
	}

	@Override
	public boolean isVisible() {
		return isEnabled();
	}

	@Override
	public boolean isEnabled() {
		if (getControl() != null && getControl() instanceof AVControlShelf) {
			AVController avController = AVController.getAVControllerForAction(this);
			if (avController != null && avController.isLocalVideoCanvasAvailable()) {
				// We should not be able to pause while call is on hold
				Call call = getCall();
				try {
					// A missing local participant does not block enabling; only a paused one does.
					if(call != null 
						&& !call.isPaused()
						&& !(call.getLocalParticipant() != null 
								&& call.getLocalParticipant().isPaused())) {
						return true;
					}
				} catch (TelephonyServiceException e) {
					return false;
				}
			}
		}
		return false;

	}

	/**
	 * Refresh the toolbar.
	 */
	protected void updateControlUI() {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				VideoToolBarActions videoToolbarActions = ((AVControlShelf) getControl()).getFullScreenVideoToolbarActions();
				if (videoToolbarActions != null) {
					videoToolbarActions.updateAllVideoActions("enabled"); //$NON-NLS-1$
					videoToolbarActions.updateAllVideoActions("text"); //$NON-NLS-1$
					videoToolbarActions.updateAllVideoActions("image"); //$NON-NLS-1$
				}
			}
		});
	}

}
