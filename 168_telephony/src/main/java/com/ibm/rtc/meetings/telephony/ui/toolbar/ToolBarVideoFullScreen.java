/*
 * Toggles full-screen mode for the call's video. The action is always enabled but visible only
 * while full screen is active. The tooltip and icon switch between restore and full screen
 * according to the controller, and the icon is scaled in high-contrast mode.
 */
package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Constants;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Switch between fullscreen and normal mode.
 */
public class ToolBarVideoFullScreen extends CallAction {

	@Override
	public ImageDescriptor getImageDescriptor() {
		ImageDescriptor imgDesc = null;
		if (!isEnabled()) {
			imgDesc = Constants.imageDesFullScreenDis;
		} else {

			AVController avController = AVController
					.getAVControllerForAction(this);

			if (avController != null && avController.isFullScreen()) {

				imgDesc = Constants.imageDesFullScreenRestore;

			} else {

				imgDesc = Constants.imageDesFullScreen;
			}
		}

		// High-contrast mode swaps in a scaled copy of whichever icon was chosen.
		if (SwtUtils.usingHighContrast()) {
			imgDesc = SwtUtils.getScaledImageDescriptor(imgDesc);
		}

		return imgDesc;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isVisible() {
		AVController avController = AVController
				.getAVControllerForAction(this);

		if (avController != null) {
			// Outside full screen, or with no controller, the action is hidden.
			return avController.isFullScreen();          
		} else {
			return false;
		}

	}

	@Override
	public String getToolTipText() {
		AVController avController = AVController
				.getAVControllerForAction(this);

		if (avController != null && avController.isFullScreen()) {
			return Messages.restore_screen;
		} else {
			return Messages.full_screen;
		}

	}

	@Override
	public void run() {
		if (getControl() != null) {
			// Does nothing when the action has no control.
			getControl().toggleFullScreenMode();
		}
	}
}
