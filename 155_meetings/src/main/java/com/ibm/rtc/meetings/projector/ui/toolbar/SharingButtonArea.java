/*
 * Shows one of three rounded buttons stacked in a StackLayout: a blue drop-down for starting to
 * share, a red button for stopping sharing, and a red button for releasing control.
 * updateSharingButtonArea picks the button to show from the presenting flags passed in and from
 * the session's remote-control state. When the user can neither present nor drive, it collapses
 * the area to zero width. The drop-down gets its behavior from a SharingDropDownAction, which
 * receives the content, controller and shell given to this area. setProjectorController must be
 * called before updateSharingButtonArea, and the parent must give this composite FormData, because
 * that method reads and rewrites its width.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.rtc.meetings.appshare.RemoteEventController;
import com.ibm.rtc.meetings.appshare.host.RemoteControlState;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.projector.ProjectorController;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.projector.ui.SharingDropDownAction;
import com.ibm.rtc.meetings.ui.NotificationKeys;
import com.ibm.rtc.meetings.ui.custom.ButtonStyle;
import com.ibm.rtc.meetings.ui.custom.CustomButton;
import com.ibm.rtc.meetings.ui.custom.CustomRoundedButton;
import com.ibm.rtc.meetings.ui.custom.MeetingsButtonStyleFactory;
import com.ibm.rtccore.notificationcenter.Notification;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SharingButtonArea extends Composite {

	private CustomButton startSharingButton = null;
	private ButtonStyle redButtonStyle = null;
	private ButtonStyle startSharingButtonStyle = null;

	private boolean isPresenting = false;
	private boolean isDriving = false;
	private boolean canPresent = false;
	/**
	 * When true, the start button reads "let me share" instead of "start sharing".
	 */
	private boolean areOthersPresenting = false;

	private StackLayout sLayout;
	/**
	 * The handlers only check this for null before acting.
	 */
	private Content activeContent = null;

	private CustomButton redStopShareButton;
	private CustomButton redReleaseControlButton;

	private ProjectorController controller = null;
	private SharingDropDownAction sharingAction;
	private Composite stackContainer = null;
	private RemoteControlState remoteControlState = null;

	private static Logger logger = Logger.getLogger(SharingButtonArea.class
			.getName());
	private static final String className = SharingButtonArea.class.getName();

	public SharingButtonArea(Composite parent) {
		super(parent, SWT.NONE);
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "SharingButtonArea(Constructor)"); //$NON-NLS-1$
		createArea();
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "SharingButtonArea(Constructor)"); //$NON-NLS-1$
	}

	public void setActiveContent(Content contentArea) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "setActiveContent"); //$NON-NLS-1$
		this.activeContent = contentArea;
		sharingAction.setActiveContent(contentArea);
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "setActiveContent"); //$NON-NLS-1$
	}

	public void setProjectorController(ProjectorController controller) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "setProjectorController"); //$NON-NLS-1$
		this.controller = controller;
		sharingAction.setProjectorController(controller);
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "setProjectorController"); //$NON-NLS-1$
	}

	public void setShell(Shell shell) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "setShell"); //$NON-NLS-1$
		sharingAction.init(shell);
		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "setShell"); //$NON-NLS-1$
	}

	private void createArea() {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "createArea"); //$NON-NLS-1$

		GridLayout areaLayout = new GridLayout();
		areaLayout.marginHeight = 6;
		areaLayout.marginLeft = 10;
		areaLayout.marginRight = 5;
		areaLayout.horizontalSpacing = 0;
		areaLayout.verticalSpacing = 0;
		this.setLayout(areaLayout);

		// Holds the three buttons; the StackLayout shows only its topControl.
		stackContainer = new Composite(this, SWT.NONE);

		GridData container = new GridData(SWT.FILL, SWT.CENTER, true, true);

		stackContainer.setLayoutData(container);
		sLayout = new StackLayout();
		sLayout.marginWidth = 0;
		sLayout.marginHeight = 0;
		stackContainer.setLayout(sLayout);

		sharingAction = new SharingDropDownAction();
		// The action is initialized with the current shell here, and setShell can initialize it
		// again later.
		sharingAction.init(getShell());

		// Unlike the two red buttons, this one gets no selection listener here; its behavior comes
		// from sharingAction.
		startSharingButton = new CustomRoundedButton(sharingAction,
				stackContainer, SWT.DROP_DOWN);

		redStopShareButton = new CustomRoundedButton(stackContainer, SWT.PUSH);
		redStopShareButton
				.addSelectionListener(new StopSharingButtonHandler());

		redReleaseControlButton = new CustomRoundedButton(stackContainer,
				SWT.PUSH);
		redReleaseControlButton
				.addSelectionListener(new ReleaseControlButtonHandler());

		// Both red buttons share this one style object.
		redButtonStyle = MeetingsButtonStyleFactory
				.getButtonStyle(MeetingsButtonStyleFactory.RED_ROUNDED_BUTTON);
		startSharingButtonStyle = MeetingsButtonStyleFactory
				.getButtonStyle(MeetingsButtonStyleFactory.BLUE_ROUNDED_BUTTON);
		startSharingButtonStyle.setAttribute(
				"ATTRIBUTE_HORIZONTAL_PADDING", 9); //$NON-NLS-1$
		startSharingButtonStyle.setAttribute(
				"ATTRIBUTE_HORIZONTAL_INNER_PADDING", 3); //$NON-NLS-1$

		redStopShareButton.setButtonStyle(redButtonStyle);
		redStopShareButton.setText(Messages.toolbar_stop_sharing);

		redReleaseControlButton.setButtonStyle(redButtonStyle);
		redReleaseControlButton.setText(Messages.toolbar_release_control_label);

		startSharingButton.setButtonStyle(startSharingButtonStyle);
		startSharingButton.setText(Messages.toolbar_start_sharing);

		// The start button is shown until the first state update.
		sLayout.topControl = startSharingButton;
		layout();

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "createArea"); //$NON-NLS-1$
	}

	public void updateSharingButtonArea(boolean canPresent,
			boolean isPresenting, boolean areOthersPresenting) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(className, "updateSharingButtonArea"); //$NON-NLS-1$

		// The remote-control state is refreshed only when the controller has a session; otherwise
		// the last value, which may be null, is kept. The controller found under that key must be
		// a RemoteEventController.
		if (controller.getSession() != null) {
			remoteControlState =
					((RemoteEventController) controller.getSession().getController("com.ibm.rtc.meetings.appshare.RemoteEventController")).getRemoteControlState(); //$NON-NLS-1$
		}
		// Driving means being the driver or having been given allow-all control. With no state,
		// isDriving keeps its previous value.
		if (remoteControlState != null) {
			isDriving = remoteControlState.isDriver()
					|| remoteControlState.isGivenAllowAllControl();
		}

		this.canPresent = canPresent;
		this.isPresenting = isPresenting;
		this.areOthersPresenting = areOthersPresenting;
		sharingAction.updatePresentingState(this.isPresenting);

		// The parent must have set FormData here; null would fail when the width is assigned, and
		// another type fails the cast.
		FormData buttonAreaData = (FormData) this.getLayoutData();

		if (startSharingButton != null && !startSharingButton.isDisposed()) {
			// The width is reset to default on every call, so an earlier collapse to 0 is undone
			// when a button should show again.
			buttonAreaData.width = SWT.DEFAULT;
			// Presenting takes priority over driving, and driving over being able to present.
			// Example: presenting false, driving true and canPresent true show the release-control
			// button.
			if (this.isPresenting) {
				sLayout.topControl = redStopShareButton;
				stackContainer.layout();
				setVisible(true);
			} else {
				if (isDriving) {
					sLayout.topControl = redReleaseControlButton;
					stackContainer.layout();
					setVisible(true);
				} else {
					if (this.canPresent) {
						setVisible(false);
						if (this.areOthersPresenting)
							startSharingButton
									.setText(Messages.toolbar_letMeShare_label);
						else
							startSharingButton
									.setText(Messages.toolbar_start_sharing);

						sLayout.topControl = startSharingButton;
						stackContainer.layout();
						setVisible(true);
					} else {
						// Zero width together with hiding collapses the area. setLayoutData below
						// stores the change, but this method does not lay out the parent.
						buttonAreaData.width = 0;
						setVisible(false);
					}
				}
			}
			setLayoutData(buttonAreaData);
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(className, "updateSharingButtonArea"); //$NON-NLS-1$
	}

	private class StopSharingButtonHandler extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			if (logger.isLoggable(Level.FINEST))
				logger.entering(className,
						"StopSharingButtonHandler widgetSelected"); //$NON-NLS-1$
			// This acts only while presenting with active content. It updates the local flags, but
			// the visible button changes only when updateSharingButtonArea runs again.
			if (isPresenting && activeContent != null) {
				controller.stopSharing();
				isPresenting = false;
				areOthersPresenting = false;
				sharingAction.updatePresentingState(isPresenting);
			}
			if (logger.isLoggable(Level.FINEST))
				logger.exiting(className,
						"StopSharingButtonHandler widgetSelected"); //$NON-NLS-1$
		}
	}

	private class ReleaseControlButtonHandler extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			if (logger.isLoggable(Level.FINEST))
				logger.entering(className,
						"ReleaseControlButtonHandler widgetSelected"); //$NON-NLS-1$

			// remoteControlState must be non-null here; it is assigned only in
			// updateSharingButtonArea.
			if (remoteControlState.isGivenAllowAllControl()) {
				remoteControlState.setIsGivenAllowAllControl(false);
				// Announce that control given to all has been released
				Notification notifyevent = new Notification(this,
						"remoteControlAllReleased", null); //$NON-NLS-1$
				// The notifications go through the session obtained from sharingAction, not
				// through the controller.
				sharingAction.getSession().getNotificationCenter()
						.notify(notifyevent);
			}

			// Clicked stop driving
			if (isDriving && activeContent != null) {
				isDriving = false;
				// Clears the driver, and the notification below carries isDriving as the string
				// "false".
				remoteControlState.setDriverId(null, false);
				Notification event = new Notification(this,
						"performRemoteControl", String.valueOf(isDriving)); //$NON-NLS-1$
				sharingAction.getSession().getNotificationCenter()
						.notify(event);
			}

			// Ask listeners to refresh their state
			Notification refreshEvent = new Notification(this,
					NotificationKeys.REFRESH_EVENT, null);
			sharingAction.getSession().getNotificationCenter()
					.notify(refreshEvent);

			if (logger.isLoggable(Level.FINEST))
				logger.exiting(className,
						"ReleaseControlButtonHandler widgetSelected"); //$NON-NLS-1$
		}
	}

}
