package com.ibm.collaboration.realtime.instantshare.actions;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.pages.DialogManager;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Buddy list action that shares with the selected people who can be invited. _availablePeople is
 * rebuilt on every evaluation and read by the menu listener.
 */
public class IMhubAction extends BuddyListAction implements HostingStatusListener {

	MenuCreator _menuCreator = null;	
	private static final Logger logger = Logger
			.getLogger("com.ibm.collaboration.realtime.instantshare");
	private List _availablePeople = null;

	/** Default Constructor.
	 * 
	 */
	public IMhubAction() {
		DialogManager.getDialogManager().addHostingStatusListener(this);
		
		// The list must exist before evaluatePeople, which clears it. A failure in this first
		// evaluation is printed and ignored, and the menu is still built.
		_availablePeople = new ArrayList();
		try {
			setEnabled(evaluatePeople());
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		logger.fine("IMhubAction");
		//load the context menu items
		_menuCreator = new MenuCreator();
		_menuCreator.addMenuSelectionListener(new MenuCreator.MenuSelectionListener(){
			public void startSharingClicked(int sharingType, int windowHandle) {
				// Uses the people kept by the most recent evaluatePeople call, not the selection
				// at click time.
				Person[] persons = new Person[_availablePeople.size()];
				_availablePeople.toArray(persons);
				DialogManager.getDialogManager().openDialog(persons, sharingType, windowHandle);
			}
			
		});
		
		setMenuCreator(_menuCreator);
	}
	
	
	public IMenuCreator getMenuCreator(){
		return _menuCreator;
	}	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run
	 */
	public void run() {
		logger.fine("run()");
		Menu menu = _menuCreator.getMenu(Display.getDefault().getActiveShell());
		Rectangle r = getToolItemBounds();
		// The bounds may be null; the menu then opens at its default location.
		if(r != null){
			menu.setLocation(r.x, r.y + r.height);
		}

		menu.setVisible(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#isEnabled
	 */
	public boolean isEnabled() {
		logger.fine("isEnabled()");
		// Each call re-reads the current selection and, as side effects, resets _availablePeople,
		// the tooltip and the menu enablement.
		return evaluatePeople();
	}

	
	/**
	 * Gets the persons in the given selection, expanding selected groups.
	 * 
	 * @return the persons in the selection
	 */
	private Person[] getSelectedPersons(IStructuredSelection selection) {
		// A null selection gives an empty array, which evaluatePeople treats as disabled.
		if (selection == null) {
			return new Person[0];
		}

		List selections = selection.toList();
		List persons = new ArrayList();

		Iterator itr = selections.iterator();
		while (itr.hasNext()) {
			Object next = itr.next();

			// Is the item to process a person?
			if (next instanceof PersonSelection) {
				persons.add(((PersonSelection) next).getPerson());
			}
			// Is the itme to process a group?
			else if (next instanceof GroupSelection) {
				Group group = ((GroupSelection) next).getGroup();
				Person[] gPersons = null;
				// People are not de-duplicated, so a person selected both directly and through a
				// group appears twice.
				if (group instanceof NestableGroup) {
					gPersons = ((NestableGroup) group).getAllPersons();
				} else {
					gPersons = group.getPersons();
				}

				// Add the persons.
				for (int p = 0; p < gPersons.length; p++) {
					persons.add(gPersons[p]);
				}
			}
		}

		return (Person[]) persons.toArray(new Person[persons.size()]);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	// returns true if a person was found
	private boolean evaluatePeople() {
		boolean validAvailable = false;
		boolean avail;
		boolean showError;
		boolean showMultiCommError;
		boolean showCapError;
		_availablePeople.clear();

		// Determine number of selected entities
		Person[] persons = getSelectedPersons((StructuredSelection) (getCurrentSelection()));
		if (persons.length == 0) {
			return false;
		}

		// get the community of the first person, make sure all others are in the
		// same community
		String community = persons[0].getCommunityId();
		showMultiCommError = false;
		showCapError = false;

		// Determine if hosting is enabled
		int shareType = InstantSharePlugin.getDefault().isSharingEnabled(community);
		int typesAvail = InstantSharePlugin.getDefault().getSharingModesAvailable(community);
		
		_menuCreator.setSharingTypesAllowed(typesAvail);
		// Positive codes use the same tooltips as ChatAction. No person is checked in that case.
		if (shareType > 0) {
			_menuCreator.setEnabled(false);
			// not enabled
			switch(shareType){
			case 1:
				setToolTipText(Messages.menuitem_alreadysharing_alt);
				break;
			case 2:
				setToolTipText(Messages.menuitem_wrongos_alt);
				break;
			default:
				setToolTipText(Messages.menuitem_sharingdisabled_alt);
			}
		
			return false;
		}

		avail = true;
		showError = false;

		logger.fine("Checking status on " + persons.length + " people");
		for (int i = 0; i < persons.length; i++) {
			Person person = persons[i];
			// Each person starts available, and each check below can only clear the flag.
			avail = true;
			// check the status
			if ((!PeopleUtil.canAcceptChat(person)))
			{
				avail = false;
				showError = true;
			}

			if (!person.getCommunityId().equals(community)) {
				avail = false;
				showMultiCommError = true;
			}

			if (!((PersonInternal) person).getCapabilitiesList().exists(
					"instantshare.applicationsharing")) {
				avail = false;
				showCapError = true;
			}

			if (!InstantSharePlugin.getDefault().enableInstantShareWithAnonymous()) {
				// Instant Share with anonymous persons is disabled.  Check for an anonymous person.
				if (PeopleUtil.isAnonymous(person))
					avail = false;					
			}
			
			// keep the person if they can be invited
			if (avail) {
				_availablePeople.add(person);
			}// end if

		}// end for
		
		// Outcome priority: mixed communities always disables. Otherwise, one invitable person is
		// enough to enable the action even if others failed. After that, unavailability is
		// reported before missing capability.
		if(showMultiCommError){
			// all selected people need to be in same community		
			logger.fine("Users were from multiple communities");					
			setToolTipText(Messages.menuitem_multiplecommunities_alt);
			_menuCreator.setEnabled(false);
			validAvailable = false;
		} else if(_availablePeople.size() > 0){
			// Some people were found avaiable for appshare
			logger.fine("There were available users, invite");					
			setToolTipText(Messages.menuitem_alt);
			_menuCreator.setEnabled(true);
			validAvailable = true;
		} else if(showError){
			//	Not available to share
			setToolTipText(Messages.menuitem_usersunavailable_alt);
			_menuCreator.setEnabled(false);
			validAvailable = false;
		}else if(showCapError){
			// there was an error with the capabilities, notify the user
			setToolTipText(Messages.menuitem_missingplugin_alt);
			_menuCreator.setEnabled(false);
			validAvailable = false;
		}
		
		return validAvailable;
	}// evaluatePeople

	/**
	 * This method needs to be called when the hosting status changes so that
	 * the enablement of this action is also updated.
	 * 
	 * @param status
	 *            the hosting status
	 */
	public void hostingStatusChanged(int status) {
		// Null old and new values only signal a change, so listeners query isEnabled again, which
		// re-evaluates the selection.
		firePropertyChange(ENABLED, null, null);
	}
}
