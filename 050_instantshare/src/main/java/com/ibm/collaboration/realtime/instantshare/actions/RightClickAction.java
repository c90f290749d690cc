/*
 * Decides whether instant sharing is offered for people or groups picked in a contact list and,
 * when a share item is chosen, opens the share dialog for the people found eligible. Each
 * selection change stores the structured selection and re-evaluates it: groups are expanded to
 * their persons, each person is checked for community, chat, the application-sharing capability
 * and anonymous policy, and the result sets the enabled state and sharing types of one shared
 * MenuCreator. The selection listener made in the constructor reads the list left by the last
 * evaluation.
 */
package com.ibm.collaboration.realtime.instantshare.actions;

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

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This Action invokes the ApplicationShare dialog, when it is selected 
 * from the menu
 */
public class RightClickAction extends Action implements IObjectActionDelegate, HostingStatusListener {
	/**
	 * Single menu creator for this action; selectionChanged hands it to the delegating action and
	 * evaluatePeople sets its enabled state and sharing types.
	 */
	MenuCreator _menuCreator = null;
	IStructuredSelection _ss;
	/**
	 * People who passed every check in the last evaluatePeople call; cleared at the start of each
	 * evaluation and copied into an array when a share item is picked.
	 */
	private List _availablePeople = null;
	private static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");
	
	public RightClickAction() {
		logger.fine("RightClickAction()");
		DialogManager.getDialogManager().addHostingStatusListener(this);
        _menuCreator = new MenuCreator();
        _availablePeople = new ArrayList();
        
		// Receives the sharing type (1 desktop, 2 frame, 3 window, as MenuCreator sends them) and
		// the monitor or window handle.
		_menuCreator.addMenuSelectionListener(new MenuCreator.MenuSelectionListener() {
			public void startSharingClicked(int type, int windowMonitorOrHandle) {
				Person[] persons = new Person[_availablePeople.size()];
				_availablePeople.toArray(persons);
				DialogManager.getDialogManager().openDialog(persons, type, windowMonitorOrHandle);
			}    		
		});
 	}  
	
	// from IAction
	public boolean isEnabled() {
		// need to compute
		return evaluatePeople();
	}
	
	public IMenuCreator getMenuCreator() {
		logger.fine("getMenuCreator()");
		return _menuCreator;
	}
	
	// from IObjectActionDelegate
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		logger.fine("setActivePart(action, part)");
	}

	public void run(IAction action) {
		logger.fine("run(action)");
	}

	// from IActionDelegate
	public void selectionChanged(IAction action, ISelection selection) {
		logger.fine("selectionChanged(action, selection)");
		// The delegating action gets its dropdown from the shared MenuCreator.
		action.setMenuCreator(getMenuCreator());
		if (selection instanceof IStructuredSelection) {
			_ss = (IStructuredSelection)selection;
			// A failure is only printed, so _availablePeople may be left partly filled.
			try {
				evaluatePeople();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} 	
	}

	/**
	 * Returns true only if every selected person shares the first person's community and at least
	 * one passes all checks; for example three persons of one community, one lacking the
	 * capability, leave two available people and return true.
	 */
	private boolean evaluatePeople() {
		_availablePeople.clear();
		Person[] people = getSelectedPersons();
		logger.fine("people length: " + (people != null ? people.length : 0));
		
		if (people == null || people.length == 0) {
			_menuCreator.setEnabled(false);
			return false;
		}
		
		boolean retValue=false;
		boolean diffCommunity = false;

		// The first person's community sets policy and modes for the whole selection; fewer than
		// two sharing types drops the desktop and frame items.
		String commId = people[0].getCommunityId();
		int sharingEnabled = InstantSharePlugin.getDefault().isSharingEnabled(commId);
		int sharingTypes = InstantSharePlugin.getDefault().getSharingModesAvailable(commId);
		_menuCreator.setSharingTypesAllowed(sharingTypes);
		
		if (sharingEnabled <= 0) {  // allows all forms of sharing
			setToolTipText(null);

			for(int loop=0; loop < people.length; loop++){
				boolean isValid = true;

				Person currentPerson = people[loop];
				String currentCommId = currentPerson.getCommunityId();

				// A person from another community is skipped and also disables the whole menu
				// below, even when others qualify.
				if (!currentCommId.equals(commId)) {
					isValid = false;
					diffCommunity = true;
				}
				if (!PeopleUtil.canAcceptChat(currentPerson)) {
					isValid = false;
				}
				if (!((PersonInternal)currentPerson).getCapabilitiesList().exists("instantshare.applicationsharing")) {
					isValid = false;
				}
				if (!InstantSharePlugin.getDefault().enableInstantShareWithAnonymous() 
						&& PeopleUtil.isAnonymous(currentPerson)) {
					isValid = false;
				}
				if (isValid) {
					_availablePeople.add(currentPerson);	
				}
			}

			// Whoever is capable is used; the others are left out

			// only allow others from same community
			if (diffCommunity) {
				// For example two people from one community and one from another gives false here,
				// though the two remain in _availablePeople.
				_menuCreator.setEnabled(false);
			} else if (_availablePeople.size() > 0) {
				_menuCreator.setEnabled(true);
				retValue = true;
			} else {
				_menuCreator.setEnabled(false);
			}
		} else {
			// A positive value blocks sharing: 1 shows the already-sharing tooltip, 2 the wrong-OS
			// tooltip, any other positive value the generic disabled tooltip.
			_menuCreator.setEnabled(false);
			retValue = false;
			// Sharing is disabled
			switch (sharingEnabled) {
			case 1:
				setToolTipText(Messages.menuitem_alreadysharing_alt);
				break;
			case 2:
				setToolTipText(Messages.menuitem_wrongos_alt);
				break;
			default:
				setToolTipText(Messages.menuitem_sharingdisabled_alt);
				break;
			}
		}
		
		return retValue;
	}
	
	/**
	 * Get the list of people resulting from the selection
	 * 
	 * @return		proper list of people, depending on what could be selected in the lists,
	 * 				or null if there is no selection
	 */
	protected Person[] getSelectedPersons() {
		// Null without a selection; otherwise an array that may be empty.
		if (_ss == null)
			return null;
		Person[] people = null;		
		List list = _ss.toList();
		Iterator iter = list.iterator();
		List personList = new ArrayList();
		while(iter.hasNext()){
			Object someObj = iter.next();
			
			// Selected items that are neither persons nor groups are ignored.
			if (someObj instanceof PersonSelection) {
				PersonSelection selection = (PersonSelection) someObj;
				personList.add(selection.getPerson());
			} else if (someObj instanceof GroupSelection) {
				GroupSelection selection = (GroupSelection) someObj;
				Group group = selection.getGroup();
				Person[] selectedPeople = null;
				// Persons in several selected groups, or also selected directly, are added again
				// each time; no duplicates are removed.
				if (group instanceof NestableGroup) {
					selectedPeople = ((NestableGroup) group).getAllPersons();
				} else {
					selectedPeople = group.getPersons();
				}
				for (int index = 0; index < selectedPeople.length; index++) {
					personList.add(selectedPeople[index]);
				}
			} 
		}
		// Get all the people that were extracted from the selections
		people = new Person[personList.size()];
		for (int j = 0; j < people.length; j++)
			people[j] = (Person)personList.get(j);
		
		return people;
	}

	public void hostingStatusChanged(int hostingStatus) {
		// Listeners re-query isEnabled, which re-runs evaluatePeople.
		firePropertyChange(ENABLED, null, null);
	}
}
