package com.ibm.collaboration.realtime.instantshare;

import com.ibm.collaboration.realtime.appshare.ShareWindow;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.instantshare.pages.DialogManager;
import com.ibm.collaboration.realtime.instantshare.pages.InstantShareHost;
import com.ibm.collaboration.realtime.instantshare.pages.InstantShareHost85;
import com.ibm.collaboration.realtime.instantshare.pages.InstantShareInviteDialog;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static entry points for starting an instant share host session. Every public startInstantSession
 * overload returns one of the RETURN_ codes above.
 */
public class StartSessionAction {
	
	/**
	 * The instant share session was successfully started.
	 */
	public final static int RETURN_SUCCESS = 1;	
	
	/**
	 * The instant share session could not be started because the host or join dialog 
	 * was cancelled by the user.
	 */
	public final static int RETURN_DIALOG_CANCEL = 2;
	
	/**
	 * The instant share session could not be started because the application name was invalid.
	 */
	public final static int RETURN_APP_NOT_FOUND = 3;

	/**
	 * The instant share session could not be started because of an unknown
	 * error;
	 */
	public final static int RETURN_OTHER_FAILURE = 4;
	
	private static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");
	
	
	/**
	 * Starts an instant appshare host session with the presented hwnd.   This method
	 * will display a dialog to the user allowing them to select the invitees to
	 * invite to the appshare.
	 * @param mode
	 * Defines the mode of the appshare session; mode 3 shares a single application window.
	 * @param windowHandle
	 * The application window
	 */
	public static int startInstantSession(int mode, int windowHandle) {
		if (logger.isLoggable(Level.FINE)) logger.fine("startInstantSession(" + mode + "," + windowHandle + ")");
		
		// Mode 3 shares a single application window, which must exist
		if (mode == 3){
			// The window is checked before the invite dialog opens, so the user is never asked to
			// pick invitees for a window that no longer exists.
			if (!verifyWindowHandle(windowHandle)){
				return RETURN_APP_NOT_FOUND;
			}
		}
		
		// Now, get the person(s) to that we will start the invitation with.
		Person[] persons = getInvitees();
		// Null means the dialog was not confirmed with OK or it threw while opening. An empty
		// array is not treated as a cancel.
		if (persons == null){
			// The user cancelled the dialog.
			return RETURN_DIALOG_CANCEL; 
		}
		
		return startInstantSession(persons, mode, windowHandle);
	}
	
	/**
	 * Starts an instant appshare host session with the presented application name.   This method
	 * will show a dialog to the user allowing them to select the invitees.
	 * @param windowName
	 * The name of the application to appshare
	 */
	public static int startInstantSession(String windowName) {
		if (logger.isLoggable(Level.FINE)) logger.fine("startInstantSession(" + windowName + ")");
		
		// Validate the applicaiton
		int handle = getWindowHandle(windowName);
		// -1 is what getWindowHandle returns when no listed window name contains windowName.
		if (handle == -1){
			// Problem finding the appshared application
			return RETURN_APP_NOT_FOUND;
		}
		
		// Now, get the person(s) to that we will start the invitation with.
		Person[] persons = getInvitees();
		if (persons == null){
			// The user cancelled the dialog.
			return RETURN_DIALOG_CANCEL; 
		}
		
		// A lookup by name always shares a single window, so mode 3 is passed.
		return startInstantSession(persons, 3, handle);
	}
	
	/**
	 * Starts an instant appshare session of the named application with the given persons.
	 * @param persons
	 * The person/people to appshare with
	 * @param windowName
	 * The name of the application to appshare
	 * @return one of the RETURN_ codes
	 */
	public static int startInstantSession(Person[] persons, String windowName) {
		if (logger.isLoggable(Level.FINE)) logger.fine("startInstantSession(people," + windowName + ")");
		
		// Validate the applicaiton
		int handle = getWindowHandle(windowName);
		if (handle == -1){
			// Problem finding the appshared application
			return RETURN_APP_NOT_FOUND;
		}
		
		return startInstantSession(persons, 3, handle);
	}
	
	/**
	 * Opens the sharing dialog for the presented participants.
	 * @param persons
	 * The person/people to appshare with
	 * @param mode
	 * Defines the mode of the appshare session
	 * @param windowHandle
	 * The application window
	 */
	public static int startInstantSession(Person[] persons, int mode, int windowHandle) {
		if (logger.isLoggable(Level.FINE)) logger.fine("startInstantSession(people," + mode + "," + windowHandle + ")");
		
		// The window list is read again here, so a window closed while an invite dialog was open
		// still yields RETURN_APP_NOT_FOUND.
		if (mode == 3){
			if (!verifyWindowHandle(windowHandle)){
				return RETURN_APP_NOT_FOUND;
			}
				
		}		
		
		// RETURN_SUCCESS below only means the sharing dialog was opened, not that anyone joined.
		DialogManager.getDialogManager().openDialog(persons, mode, windowHandle);
		
		return RETURN_SUCCESS;
	}
	
	/**
	 * Starts an instant appshare session, optionally letting the user change the invitees first.
	 * @param persons
	 * The person/people to appshare with
	 * @param mode
	 * Defines the mode of the appshare session
	 * @param windowHandle
	 * The application window
	 * @param allowDialog
	 * Whether to show the invite dialog before starting
	 * @return one of the RETURN_ codes
	 */
	public static int startInstantSession(Person[] persons, int mode, int windowHandle, boolean allowDialog){
		if (logger.isLoggable(Level.FINE)) logger.fine("startInstantSession(people," + mode + "," + windowHandle + ", " + allowDialog + ")");
		
		if (mode == 3){
			if (!verifyWindowHandle(windowHandle)){
				return RETURN_APP_NOT_FOUND;
			}
		}		
		
		Person[] selectedPersons = persons;
		
		if (allowDialog){
			// The user may change the preselected list or cancel; a cancel gives null and so
			// RETURN_DIALOG_CANCEL. With allowDialog false, a null persons array gives the same
			// result.
			selectedPersons = getInvitees(persons);
		}
		
		if (selectedPersons == null){
			return RETURN_DIALOG_CANCEL;			
		}
		
		return startInstantSession(selectedPersons, mode, windowHandle);
	}
	
	/**
	 * Returns the handle of the first listed window whose name contains windowName, or -1 if none
	 * does. For example, "Note" matches a window named "Notepad".
	 */
	private static int getWindowHandle(String windowName) {
		int handle = -1;

		List appList = null;
		// getWindowHandle and verifyWindowHandle must pick the list the same way, so that a handle
		// found in one is checked against the same source.
		if (InstantSharePlugin.getDefault().use85Appshare()){
			appList = InstantShareHost85.getApplicationList();
		} else {
			appList = InstantShareHost.getApplicationList();	
		}
				

		// Use the first window whose name contains the given name.
		Iterator itr = appList.iterator();
		boolean done = false;
		while ((itr.hasNext()) && (done == false)) {
			ShareWindow win = (ShareWindow) itr.next();
			if (win.getName().indexOf(windowName) >= 0) {
				done = true;
				handle = win.getHandle();
			}
		}

		return handle;
	}
	
	/**
	 * Matches the handle exactly, with mode 3 sessions only.
	 */
	private static boolean verifyWindowHandle(int windowHandle){
		List appList = null;
		if (InstantSharePlugin.getDefault().use85Appshare()){
			appList = InstantShareHost85.getApplicationList();
		} else {
			appList = InstantShareHost.getApplicationList();
		}
		
		Iterator itr = appList.iterator();
		boolean found = false;
		while ((itr.hasNext()) && (found == false)) {
			ShareWindow win = (ShareWindow) itr.next();
			if (win.getHandle() == windowHandle) {
				found = true;
				break;
			}
		}

		return found;
	}
	
	public static Person[] getInvitees() {
		Person[] participants = null;

		try {
			// APPLICATION_MODAL makes the user answer before going on in the application. The
			// preselecting variant below omits it.
			int flags = SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL;

			// Display.getCurrent() is null off the SWT UI thread, so this must be called on that
			// thread.
			Shell shell = new Shell(Display.getCurrent(), flags);

			BasicInviteDialog dialog = new InstantShareInviteDialog(shell, CommunityUtil.getDefaultCommunity());
			dialog.setText(Messages.userinvite_title);
			dialog.setInviterName(PeopleUtil.getLocalPerson().getDisplayName());
			dialog.setTopicInitialText(NLS.bind(Messages.userinvite_topic,
					PeopleUtil.getLocalPerson().getDisplayName()));

			// Make sure the dialog opens. Without this it is possible for
			// no message box to show.
			shell.forceActive();

			int status = dialog.open();

			if (status == Window.OK) {
				participants = dialog.getParticipants();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return participants;
	}	
	
	/**
	 * Displays the invite dialog with the current selection of names
	 * 
	 * @param persons
	 *            the persons to start the app share with - initial selection of
	 *            invitation list
	 * @return the participants selected to continue sharing with
	 */
	public static Person[] getInvitees(Person[] persons) {
		Person[] participants = null;

		try {
			int flags = SWT.TITLE | SWT.CLOSE | SWT.BORDER;

			Shell shell = new Shell(Display.getCurrent(), flags);

			BasicInviteDialog dialog = new InstantShareInviteDialog(
					shell, CommunityUtil.getDefaultCommunity());
			
			dialog.setText(Messages.userinvite_title);

			dialog.setInviterName(PeopleUtil.getLocalPerson().getDisplayName());

			dialog.setTopicInitialText(NLS.bind(Messages.userinvite_topic,
					PeopleUtil.getLocalPerson().getDisplayName()));

			// set the preselected people
			dialog.setPersons(persons);

			int status = dialog.open();

			if (status == Window.OK) {
				participants = dialog.getParticipants();
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return participants;
	}	
}
