package com.ibm.rtc.meetings.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionModifyDelegate;
import com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideoActions;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Adds the dock/undock menu item to the toolbar video actions and decides
 * whether they are visible.
 */
public class VideoActionsModifyDelegate extends CallActionModifyDelegate {

	/**
	 * Add the menu items for this video action.
	 * 
	 * @param aCallAction -
	 *          the CallAction with which the menu is associcated.
	 * @param menu -
	 *          the menu to add to.
	 */
	public void addMenuItems(final CallAction aCallAction, Menu menu) {
		// Without a control there is nothing to cast to AVControlShelf, so no item is added.
		if (aCallAction.getControl() == null)
			return;
		
		// The dock/undock item is offered only while the control is not maximized.
		if(!aCallAction.getControl().isMaximized())
		{
			//get the AVcontroller from the call action
			final AVController avc = ((AVControlShelf)aCallAction.getControl()).getController();

			//create the menu item
			MenuItem menuItem = new MenuItem(menu, SWT.NONE);

			//set the menu item text to either dock or undock correesponding to undock status
			if(avc.isUndocked())
				menuItem.setText(Messages.dock);
			else
				menuItem.setText(Messages.undock);

			//create the selection listener for this menu item
			menuItem.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}

				// The label was fixed when the menu was built, but the click reads the undock
				// state at that moment and toggles it.
				public void widgetSelected(SelectionEvent e) {
					if(avc != null)
					{
						//if undocked, redock. if docked, undock.
						if(avc.isUndocked())
							avc.redock();
						else
							avc.undock();
					}	
				}
			});
		}
	}

	/**
	 * indicates whether the delegate adds anything for a particular category of
	 * action. returns false if the action is paused or if the control is null.
	 * Only display if not in full screen mode.
	 * 
	 * @return - indicates whether the ModifyDelegate is visible.
	 */
	public boolean isVisible(CallAction action) {
		// A paused local user hides these actions whatever the control's state.
		if (action.isLocalUserPaused())
			return false;
		boolean showVideo = false;

		if (!action.isEnabled())
			return false;

		//Check if the AVController's canvas is available
		if (action.getControl() != null)
		{
			AVController avcontroller = ((AVControlShelf) action.getControl()).getController();
			if (avcontroller != null && avcontroller.getRemoteVideoCanvas() != null )
				// check for canvas
				showVideo = true;

			// check for audio only
			if ( avcontroller != null && TelephonyUIPlugin.isJoinAsAudioEnabled() && (Object) action instanceof ToolBarVideoActions) {
				// If video is not yet reported as supported, the supported technologies are
				// recomputed once before the flag is read again.
				if (!avcontroller.isVideoSupportedAndAllowed())
					avcontroller.setSupportedTechnologies();
				// For toolbar video actions in audio-join mode this replaces the canvas check
				// above, so it decides alone whether video counts as available.
				showVideo = avcontroller.isVideoSupportedAndAllowed();
			}

			//check if video button should be shown.
			if (avcontroller != null && avcontroller.getCall() != null && avcontroller.isCallConnected() 
					&& avcontroller.getCall().getEndpoint() != null && avcontroller.getCall().getEndpoint().isComputer() 
					&& showVideo && !avcontroller.isFullScreen())
				return true;
		}
		// Also reached when the action has no control.
		return false;
	}

}
