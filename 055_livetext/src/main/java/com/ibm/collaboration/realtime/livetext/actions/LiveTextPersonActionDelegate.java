/*
 * Base class for popup actions on a person name in document content. selectionChanged copies the
 * person.name property from the selection and clears any earlier Person. run resolves that name
 * and calls the subclass's runLiveTextPersonAction. It searches the local cache first and the
 * directories second. A single match runs the action at once. No matches posts a warning to the
 * display thread, and several matches post a chooser dialog that runs the action itself after a
 * pick.
 */
package com.ibm.collaboration.realtime.livetext.actions;

import com.ibm.collaboration.realtime.livetext.LiveTextUtil;
import com.ibm.collaboration.realtime.livetext.strings.LogMessages;
import com.ibm.collaboration.realtime.livetext.strings.Messages;
import com.ibm.collaboration.realtime.livetext.ui.DlgIdentifyPerson;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.rcp.content.IDocumentContent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base class for LiveText person actions; resolves the selected person name to a person
 * and then runs the concrete action.
 * 
 */
public abstract class LiveTextPersonActionDelegate implements
		IObjectActionDelegate {

	/**
	 * Written by selectionChanged and read by run and by the runnables it posts, which may run
	 * later.
	 */
	private String personName = null;
	/**
	 * Reset on each content selection. Subclasses read it through getPerson inside
	 * runLiveTextPersonAction.
	 */
	private Person person = null;

	private static final Logger logger = Logger
			.getLogger(LiveTextPersonActionDelegate.class.getPackage()
					.getName());

	public LiveTextPersonActionDelegate() {
	}

	public String getPersonName() {
		return personName;
	}

	public Person getPerson() {
		return person;
	}

	public void run(IAction action) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("LiveText :: " + NLS.bind(LogMessages.checkingLocalCache, personName)); //$NON-NLS-1$
		}
		// The result's length is read without a null check, so both search calls must return an
		// array.
		Person[] matches = LiveTextUtil.searchLocal(personName);

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("LiveText :: " + NLS.bind(LogMessages.localCacheMatches, new Object[] { Integer.valueOf(matches.length),  //$NON-NLS-1$
										personName}));
		}
		
		// One non-null local hit is used without going to the directories. No hits, several hits,
		// or a single null entry fall through to searchDirectories.
		if ((matches.length == 1) && (matches[0] != null)) {
			person = matches[0];
		} else {
			matches = LiveTextUtil.searchDirectories(personName);

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("LiveText :: " + NLS.bind(LogMessages.remoteDirectoryMatches, new Object[] { Integer.valueOf(matches.length), 
											personName})); //$NON-NLS-1$
			}
			
			if (matches.length == 0) {
				Runnable warning = new Runnable() {
					public void run() {
						MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
								Messages.identifyPersonDialogTitle,
								NLS.bind(Messages.noMatchesFoundMessage, personName));
					}
				};

				// Posted with asyncExec, so the warning appears after run has returned.
				DisplayLoop.getDisplay().asyncExec(warning);
			} else if ((matches.length == 1) && (matches[0] != null)) {
				person = matches[0];
			} else if (matches.length > 1) {
				// Cleared so the synchronous check at the end does not run the action. The dialog
				// runnable runs it instead, once a person is chosen.
				person = null;

				// The anonymous Runnable can only capture a final local, so matches is copied
				// here.
				final Person[] finals = matches;
				
				// Let the user pick one of several directory matches
				Runnable selectPerson = new Runnable() {
					public void run() {
						Shell s = Display.getCurrent().getActiveShell();
						DlgIdentifyPerson diag = new DlgIdentifyPerson(s);
						diag.setName(personName);
						diag.setMatches(finals);
						// The action runs only if the dialog returns code 0 and a person was
						// selected; otherwise the person stays null.
						if ((diag.open() == 0) && (diag.getSelectedPerson() != null)) {
							person = diag.getSelectedPerson();
							runLiveTextPersonAction();
						}
					}
				};

				DisplayLoop.getDisplay().asyncExec(selectPerson);
			}
		}

		// This check runs before any posted runnable, so it acts only on a match found by one of
		// the two searches.
		if (person != null) {
			runLiveTextPersonAction();
		}
	}

	public abstract void runLiveTextPersonAction();
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * A selection without document content leaves both the name and the person as they were.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		IDocumentContent pc = getContent(selection);
		if (pc == null) {
			return;
		}

		personName = pc.getProperties().getProperty("person.name"); //$NON-NLS-1$
		person = null;
	}
	
    /**
     * Accepts the selection itself as content, or the first element of a structured selection.
     * Anything else, including null, gives null.
     */
    private IDocumentContent getContent(ISelection selection) {
    	if (selection instanceof IDocumentContent) {
    		return (IDocumentContent) selection;
    	}
    	
        if (selection instanceof IStructuredSelection) {
            Object first = ((IStructuredSelection) selection).getFirstElement();
            if (first instanceof IDocumentContent) {
                return (IDocumentContent) first;
            }
        }
        
        return null;
    }
}
