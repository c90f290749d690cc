/*
 * Builds and shows a small SWT alert window for one scheduled meeting, showing its title, chair,
 * start time and location, with Join and Close buttons. The constructor creates every widget, lays
 * them out with a FormLayout and wires the listeners. setMeeting must run before open and before
 * Join is pressed: it fills the widgets, keeps the meeting that the Join handler reads, and packs
 * the shell to fit. open reads scheduled-calendar preferences to choose the window's stacking
 * order and whether to flash it or play a sound. Every way of closing the window ends with the
 * shell disposed.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A class that creates the scheduled calendar alert (Popup message box)
 * 
 */
public class MeetingAlertWindow {

	/**
	 * Used only by open, which writes FINE-level messages about where the window was placed.
	 */
	private final static Logger logger = Logger.getLogger(MeetingAlertWindow.class.getName());

	private final Shell shell;
	/**
	 * Both business-card widgets show the chair: this one in the picture slot, chairText beside
	 * the prompt label.
	 */
	private final SwtBusinessCardImpl chairPicture;
	private final SwtBusinessCardImpl chairText;
	private final Label lblTitle;
	private final Label lblTime;
	private final Text txtLocation;
	/**
	 * Stays null until setMeeting runs; the Join handler reads this field when its deferred
	 * runnable executes.
	 */
	private ShelfMeeting shelfmtg = null;

	public MeetingAlertWindow() {

		// Create a SWT shell
		shell = new Shell(Display.getDefault(), SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.RESIZE | Window.getDefaultOrientation());
		shell.setImages(Window.getDefaultImages());

		// 256: picture-only business card, 512: name-only business card
		chairPicture = new SwtBusinessCardImpl(shell, 256);
		// SWT.WRAP together with the 150-pixel width hint given in the layout below lets long
		// meeting names break over several lines.
		lblTitle = new Label(shell, SWT.WRAP);
		Label lblChairPrompt = new Label(shell, SWT.NONE);
		lblChairPrompt.setText(Messages.chairPrompt);
		chairText = new SwtBusinessCardImpl(shell, 512);
		Label lblTimePrompt = new Label(shell, SWT.NONE);
		lblTimePrompt.setText(Messages.startTimePrompt);
		lblTime = new Label(shell, SWT.NONE);
		Label lblLocationPrompt = new Label(shell, SWT.NONE);
		lblLocationPrompt.setText(Messages.locationPrompt);
		// The location box is read-only but scrollable, so a long location stays inside the fixed
		// box size instead of growing the window.
		txtLocation = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		Button btn_join = new Button(shell, SWT.PUSH);
		btn_join.setText(Messages.joinButton);
		Button btn_ok = new Button(shell, SWT.PUSH);
		btn_ok.setText(Messages.closeButton);

		FormLayout layout = new FormLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		shell.setLayout(layout);

		// The picture card is the anchor at the top-left; the title and the chair row are attached
		// to its right edge.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(0, 0);
		chairPicture.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(chairPicture, 10);
		fd.top = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.width = 150;
		lblTitle.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(chairPicture, 10);
		// The prompt sits 9 pixels under the title while the card beside it uses 5, which shifts
		// the label 4 pixels lower than the card.
		fd.top = new FormAttachment(lblTitle, 9);
		lblChairPrompt.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(lblChairPrompt, 0);
		fd.top = new FormAttachment(lblTitle, 5);
		chairText.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(chairText, 10);
		lblTimePrompt.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(lblTimePrompt, 10);
		fd.top = new FormAttachment(chairText, 10);
		lblTime.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(lblTimePrompt, 10);
		lblLocationPrompt.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.top = new FormAttachment(lblLocationPrompt, 5);
		fd.right = new FormAttachment(100, 0);
		// The location box's bottom is tied to the Join button, so when the shell is resized this
		// box absorbs the extra height; 200x75 is only its preferred size.
		fd.bottom = new FormAttachment(btn_join, -10);
		fd.height = 75;
		fd.width = 200;
		txtLocation.setLayoutData(fd);

		fd = new FormData();
		// Close is pinned to the bottom-right corner and Join is placed 10 pixels to its left.
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		btn_ok.setLayoutData(fd);
		fd = new FormData();
		fd.right = new FormAttachment(btn_ok, -10);
		fd.bottom = new FormAttachment(100, 0);
		btn_join.setLayoutData(fd);
		// Handle the closing handle
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				// Disposing on the close request destroys the window and its widgets, so this
				// object cannot be reopened afterwards.
				shell.dispose();
			}
		});

		btn_ok.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				shell.dispose();
			}
		});

		btn_join.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The launch is queued with asyncExec, so it runs after this handler returns and
				// the shell is already gone. The second argument is true when the meeting has no
				// body URL.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						MeetingShelfController.getDefault().launchShelfMeeting(shelfmtg, !shelfmtg.hasBodyURL());

					}
				});
				// close() fires shellClosed above, which then disposes the shell.
				shell.close();
			}
		});

		shell.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Escape disposes the shell directly, just like the Close button.
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					shell.dispose();
			}
		});

	}

	/**
	 * Supply the meeting alert with the meeting to show
	 * 
	 * @param meeting
	 */
	public void setMeeting(ShelfMeeting meeting) {
		shelfmtg = meeting;
		long startTime = shelfmtg.getStartTimeEpoch();
		// The epoch start time is shown as a short, locale-dependent time of day only; the date is
		// not shown.
		String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(startTime));

		lblTime.setText(time);
		// A null or empty location both fall back to the no-location message.
		if (shelfmtg.getLocation() != null && shelfmtg.getLocation().length() != 0)
			txtLocation.setText(shelfmtg.getLocation());
		else
			txtLocation.setText(Messages.noLocationInfoMsg);
		// A chair contact id takes priority: a found person gives live cards, otherwise both cards
		// look up the raw id. With only a chair name, just the text card is filled and the picture
		// card stays empty.
		if (shelfmtg.getChairContactId() != null) {
			PersonInternal person = PeopleUtil.findPerson(shelfmtg.getChairContactId(), CommunityUtil.getDefaultCommunity().getId());
			if (person != null) {
				chairPicture.setLiveName(person);
				chairText.setLiveName(person);
			} else {
				chairPicture.setLookupName(shelfmtg.getChairContactId());
				chairText.setLookupName(shelfmtg.getChairContactId());
			}
		} else if (shelfmtg.getChair() != null) {
			chairText.setLookupName(shelfmtg.getChair());
		}
		shell.setText(shelfmtg.getMeetingName());
		lblTitle.setText(shelfmtg.getMeetingName());
		// Packing after all the text is set sizes the shell to the final content.
		shell.pack();
		shell.layout();

	}

	public void open() {

		// The preferences are read on each open, so changes apply to the next alert without
		// recreating the window.
		IPreferenceStore prefStore = MeetingsPlugin.getDefault().getPreferenceStore();
		boolean bringWindowFrontValue = prefStore.getBoolean("schedCalBringFront"); //$NON-NLS-1$
		boolean isFlashWindow = prefStore.getBoolean("schedCalFlashWindow"); //$NON-NLS-1$
		boolean isPlaySoundFile = prefStore.getBoolean("schedCalPlaySoundFile"); //$NON-NLS-1$
		String soundfilepath = prefStore.getString("schedCalSoundFile"); //$NON-NLS-1$

		// The active shell is captured before any restacking, so the alert is placed relative to
		// the window the user was using.
		Shell activeShell = shell.getDisplay().getActiveShell();
		if (OSUtils.isMac()) {
			shell.moveBelow(null);// make sure that the alert window is below the other windows on MAC OS
		}
		if (activeShell != null) {// if active shell exists, place the alert window below it and raise it only if requested
			// The alert is shown just beneath the active window and raised above it only when the
			// bring-to-front preference is set.
			shell.moveBelow(activeShell);
			shell.setVisible(true);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Scheduled calendar alert - found active shell - bringWindowFrontValue=" + bringWindowFrontValue);//$NON-NLS-1$
			}
			if (bringWindowFrontValue) {
				shell.moveAbove(activeShell);
			}
		} else {// (activeShell == null)
			shell.moveBelow(null); // make sure that the Meeting alert window is below any shell
			shell.setVisible(true);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Scheduled calendar alert - no active shell - bringWindowFrontValue=" + bringWindowFrontValue);//$NON-NLS-1$
			}
			if (bringWindowFrontValue) {
				shell.moveAbove(null); // make sure that the Meeting alert window is at the top of the Z-order
				// Deferred to run after the window is visible: switching always-on-top on and
				// straight off lifts the window above all other windows without activating it.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						WindowUtils windowUtils = WindowUtils.createInstance(shell);
						if (windowUtils != null) {// if window was opened without active shell, toggle on/off top most (without activating the shell) so window will stay above all
							windowUtils.setOnTopWOActivating(true);
							windowUtils.setOnTopWOActivating(false);
						}
					}
				});
			}
		}

		// if Flash Dialog checkbox is checked in the Preferences, flash the alert window
		if (isFlashWindow) {
			WindowUtils windowUtils = WindowUtils.createInstance(shell);
			// createInstance can return null, in which case no flashing is done.
			if (windowUtils != null) {
				windowUtils.flashWindow(true);
			}
		}
		// if Alert Sound checkbox is checked in the Preferences, play the sound specified in Preferences
		if (isPlaySoundFile) {
			AlertManagerPlugin.getDefault().playAlertSound(soundfilepath);
		}
	}

}
