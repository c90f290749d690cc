package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;

import org.eclipse.swt.widgets.Shell;

/**
 * The control a call action works in: the call window, or another host's call view.
 */
public interface ICallActionControl
{
	public boolean isMaximized();

	public Shell getControlShell();

	public String getTitle();

	public boolean isConference();

	public IncomingCallEvent getIncomingCallEvent();

	/**
	 * The id of the plug-in that hosts the control, so actions can tell whose controls they are in.
	 */
	public String getPluginId();

	public boolean isChatMsgReceived();

	public void setChatMsgReceived(boolean received);

	/**
	 * The people or participants of the call shown in the control.
	 */
	public default Object[] getParticipants() {
		return null;
	}

	// The members below are those of a meeting's call view; the call window has none of them
	// and keeps these defaults.

	/**
	 * The call shown in the control, or null.
	 */
	public default Call getCall() {
		return null;
	}

	public default ParticipantInternal getLocalParticipant() {
		return null;
	}

	public default void openAdjustSoundDialog() {
	}

	public default void openAVHardwareSettingsDialog() {
	}

	public default void openInviteDialog() {
	}

	public default void openSipTransferInviteDialog() {
	}

	/**
	 * Brings the control's tool bar and tray up to date with the call.
	 */
	public default void updateControlUI() {
	}

	public default void doControlResize() {
	}

	/**
	 * The tool bar holding the control's call actions, or null.
	 */
	public default CallActionToolBar getCallActionToolBar() {
		return null;
	}

	public default void hideShowLocalVideo() {
	}

	public default void pauseResumeVideo() {
	}

	/**
	 * Ends the call; force ends it for everyone where the user may do so.
	 */
	public default void stopCall(Call call, boolean force) {
	}

	public default void toggleFullScreenMode() {
	}

	public default boolean isModerator() {
		return false;
	}

	public default boolean isLectureStyleMeeting() {
		return false;
	}

	public default boolean isPresenter(String participantUrl) {
		return false;
	}
}
