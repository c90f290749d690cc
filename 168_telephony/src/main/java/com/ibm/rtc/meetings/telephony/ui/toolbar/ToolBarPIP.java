/*
 * Toggles the local video picture-in-picture canvas while in full screen. The image and tooltip
 * flip on whether that canvas is currently visible, and the action only shows when it is enabled.
 * Enabling requires full screen, an available local video canvas, unmuted video, and neither the
 * call nor the local participant paused. After toggling, the image and tooltip of this action on
 * the full-screen video toolbar are refreshed asynchronously.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Constants;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;

/**
 * request Picture in Picture View
 */
public class ToolBarPIP extends CallAction {

	@Override
	public int getAccelerator() {
		// Ctrl+M triggers the toggle.
		return SWT.CTRL + 'M';
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		AVController avController = AVController.getAVControllerForAction(this);
		if (avController == null || avController.getLocalVideoCanvas() == null) {
			return null;
		}

		// A visible canvas offers hide; a hidden one offers show.
		if (avController.getLocalVideoCanvas().isVisible()) {
			return Constants.imageDesHideLocalVideo;
		} else {
			return Constants.imageDesShowLocalVideo;
		}

	}

	@Override
	public String getToolTipText() {
		AVController avController = AVController.getAVControllerForAction(this);
		if (avController == null) {
			return null;
		}

		if (avController.getLocalVideoCanvas() == null) {
			return null;
		}

		if (avController.getLocalVideoCanvas().isVisible()) {
			return SwtUtils.removeMnemonic(Messages.hide_pip);
		} else {
			return SwtUtils.removeMnemonic(Messages.show_pip);
		}
	}
	
	@Override
	public void run() {

		if (getControl() != null) {
			getControl().hideShowLocalVideo();
		}
		updateControlUI();
	}

	@Override
	public boolean isEnabled() {
		AVController avController = AVController.getAVControllerForAction(this);
		try {
			if (avController != null 
					&& avController.isFullScreen() 
					&& avController.isLocalVideoCanvasAvailable()
					&& !avController.isMyVideoMuted()
					&& getCall() != null
					&& !getCall().isPaused()
					&& getCall().getLocalParticipant() != null
					&& !getCall().getLocalParticipant().isPaused()){
				return true;
			}
		} catch (TelephonyServiceException e) {
			return false;
		}
		return false;

	}

	@Override
	public boolean isVisible() {
		return isEnabled();
	}

	/**
	 * refresh the toolbar
	 */
	protected void updateControlUI() {
		// Deferred with asyncExec so the refresh runs on the UI thread after the current event. It
		// assumes the control is an AVControlShelf.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				VideoToolBarActions videoToolbarActions = ((AVControlShelf) getControl())
						.getFullScreenVideoToolbarActions();
				if (videoToolbarActions != null) {
					videoToolbarActions.updateVideoAction(getId(), "image"); //$NON-NLS-1$
					videoToolbarActions.updateVideoAction(getId(), "toolTipText"); //$NON-NLS-1$
				}
			}
		});
	}

}
