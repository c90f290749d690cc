/*
 * Shows an incoming meeting invite with Join and Decline buttons, a header naming the originator
 * and the meeting icons, and blocks in open() until the user answers. setNumParticipants can swap
 * the many-person header for a single-person one. configureShell opens the shell behind other
 * windows, then runs the alerts stored under ALERT_KEY once, on the first Show event: raising the
 * window, minimizing it, flashing it and playing a sound. A one-shot activation listener minimizes
 * the window again unless bring-to-front is set.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Dialog that notifies the user that they have received a meeting invite<br>
 *
 */
public class MeetingInviteRecieveDialog extends BasicInviteReceivedDialog {
	private static final Logger
	logger = Logger.getLogger(MeetingInviteRecieveDialog.class.getPackage().getName());

	/**
	 * Key passed to every getAlertSettings lookup here, so all alert behaviour of this dialog
	 * follows the user's settings for meeting invites.
	 */
	public static final String ALERT_KEY = "/app/meetings/invite";
	
	/**
	 * Constructor for the a meeting received dialog<br>
	 * @param parent
	 * @param comm
	 * @param participant
	 */
	public MeetingInviteRecieveDialog(Shell parent, CommunityInternal comm, Person participant) {
		super(parent, comm, participant);
		setBlockOnOpen(true);

		setOkButtonText(Messages.InvitationRecievedDialog_Join);
		setCancelButtonText(Messages.InvitationRecievedDialog_Decline);
		
		// The originator comes from the superclass, built from participant. The many-person header
		// set here stays unless setNumParticipants replaces it.
		String authorName = getOriginator().getDisplayName();
		setMessage(NLS.bind(Messages.InvitationRecievedDialog_Header_NWAY_2, authorName));
		setImages(new Image[] { ImageCache.getImage("com.ibm.collaboration.realtime.invitations",
				"icons/ST_Instant_Meeting.png"),
				ImageCache.getImage("com.ibm.collaboration.realtime.invitations", "icons/Start_Instant_Meeting_32x32.png")
				});
		
	}

	public void setNumParticipants(int participantsSize) {
		if (getOriginator() != null) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "setNumParticipants---" + participantsSize); //$NON-NLS-1$
			}

			// The message changes only when the originator is known and the count is at most one.
			// For example, 1 or 0 gives the single-person header, while 3 keeps the header set in
			// the constructor.
			if (participantsSize <= 1) {
				String authorName = getOriginator().getDisplayName();
				setMessage(NLS.bind(Messages.InvitationRecievedDialog_Header_Single, new String[] { authorName }));
			}
		}
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);

		// Passing null puts the shell at the bottom of the stacking order, so it opens behind
		// other windows unless the alert code below raises it.
		newShell.moveBelow(null);

		newShell.addListener(SWT.Show, new Listener() {
			// The flag and the removal on the next lines make the alerts run on the first Show
			// event only.
			boolean _handled = false; 
			public void handleEvent(Event event) {
				if(event.type == SWT.Show){
					if(!_handled){
						_handled = true;

						newShell.removeListener(SWT.Show, this);
						// Deferred with asyncExec so it runs after the Show event has been
						// handled. Both null checks quietly skip all alerts.
						newShell.getDisplay().asyncExec(new Runnable() {
							public void run() {
								final WindowUtils util = WindowUtils.createInstance(newShell);
								if (util == null)
									return;

								AlertSettingsData settings = AlertManagerPlugin.getDefault().getAlertSettings(ALERT_KEY);
								if (settings == null)
									return;

								// On Windows, bring-to-front is done at once further below.
								// Elsewhere the shell goes on top, or on Linux it is minimized
								// when bring-to-front is off.
								if (!OSUtils.isWin32()) {
									if (settings.getBringToFront()) {
										util.setOnTop(true);
									} else {
										if( OSUtils.isLinux()){
											newShell.setMinimized(true);
										}
									}
								}

								if (settings.getFlashWindow())
									if (OSUtils.isMac()) {
										util.notifyUser(true);

										/** when this window is activated or closed, stop flashing the dock icon */
										newShell.addShellListener(new ShellListener() {
											public void shellActivated(ShellEvent e) {
												newShell.removeShellListener(this);
												util.notifyUser(false);
											}

											public void shellClosed(ShellEvent e) {
												newShell.removeShellListener(this);
												util.notifyUser(false);
											}

											public void shellDeactivated(ShellEvent e) {
											}

											public void shellDeiconified(ShellEvent e) {
											}

											public void shellIconified(ShellEvent e) {
											}
										});
									} 
									else {
										/** not Mac, so flash the window repeatedly until it gets focus */
										new UIJob("Flash Window Job") {
											private boolean notifying = true;

											// Each run flips notifying and schedules itself again
											// after the blinkInterval preference, 500 ms by
											// default, so flashing turns on and off. Once the
											// shell has focus or is disposed, it stops
											// rescheduling and the job ends.
											public IStatus runInUIThread(IProgressMonitor monitor) {
												if (!newShell.isDisposed() && !newShell.isFocusControl()) {
													util.notifyUser(notifying);
													this.notifying = !this.notifying;
													schedule(Platform.getPreferencesService().getLong(
															"com.ibm.collaboration.realtime.chatwindow", "blinkInterval", 500, null));
												}
												return Status.OK_STATUS;
											}
										}.schedule();
									}

								if (settings.getPlaySound())
									AlertManagerPlugin.getDefault().playAlertSound(settings);
							}
						});

						// Windows path, run inside the Show handler rather than deferred: it moves
						// the shell above other windows and pins it on top.
						AlertSettingsData settings = AlertManagerPlugin.getDefault().getAlertSettings(ALERT_KEY);
						if (settings != null && OSUtils.isWin32()) {
							if (settings.getBringToFront()) {
								WindowUtils util = WindowUtils.createInstance(newShell);
								newShell.moveAbove(null);
								util.setOnTop(true);
							}
						}
					}
				}
			}
		});

		newShell.addShellListener(new ShellAdapter() {
			public void shellActivated(ShellEvent e) {
				// With no alert settings, falls back to the alert plugin's boolean preference. The
				// listener removes itself, so only the first activation can minimize the shell.
				AlertSettingsData settings = AlertManagerPlugin.getDefault().getAlertSettings(ALERT_KEY);
				boolean bringToFront = false;
				if( settings != null )
					bringToFront = settings.getBringToFront();
				else
					bringToFront =
						AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean("pref_event_3_option_1");

				if (!bringToFront && !OSUtils.isLinux()) {
					((Shell)e.getSource()).setMinimized(true);
				}
				((Shell)e.getSource()).removeShellListener(this);
			}
		});
	}

	

}
