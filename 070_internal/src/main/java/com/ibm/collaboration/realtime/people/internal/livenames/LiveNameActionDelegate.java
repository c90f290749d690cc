package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.ResolvedPersonCache;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class LiveNameActionDelegate implements IObjectActionDelegate {
	
	private static final Logger logger = Logger.getLogger(LiveNameActionDelegate.class.getPackage().getName());
	
	/**
	 * Set by selectionChanged; it is null until the first call.
	 */
	protected ISelection selection;
	
	/**
	 * Returns the selection.
	 * 
	 * @return ISelection	The selection.
	 */
	protected ISelection getSelection(){
		return selection;
	}
	
	/**
	 * Called on selection changed. Stores the selected objects.
	 * 
	 * @param selection	The new selection.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/**
	 * Called if the active workbench part changes.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// nothing to do here
	}
	
	/**
	 * Retrieves all (selected) persons from the selected contact entries.
	 * 
	 * @return 	The array of selected Persons or an empty array.
	 */
	protected Person[] getSelectedPersons(){
		// Before ServiceHub is initialized, no person lookup is attempted.
		if (!ServiceHub.isInitialized()) {
		    return new Person[0];
		}
		
		if(selection instanceof StructuredSelection){
			HashSet<Person> persons = getSelectedPersons((StructuredSelection) selection);
			return persons.toArray(new Person[persons.size()]);
		}
		return new Person[]{};
	}
	
	/**
	 * Retrieves all (selected) persons from a given structured selection.
	 * 
	 * @param structSelection The StructuredSelection to get the selected persons from.
	 * @return 	A never null set of selected Persons. The set may be empty.
	 */
	protected HashSet<Person> getSelectedPersons(IStructuredSelection structSelection){
		// The set collapses a person selected both directly and through a live name. Selection
		// order is not kept.
		HashSet<Person> persons = new HashSet<Person>(structSelection.size());
		List selectedObjectList = structSelection.toList();
		for(Object selectedObject: selectedObjectList){
			if(selectedObject instanceof PersonSelection){
				PersonSelection personSelection = (PersonSelection) selectedObject;
				persons.add(personSelection.getPerson());
			} else if(selectedObject instanceof LiveNameSelection){
				// A live name that does not resolve is only logged at FINE and skipped.
				processLiveNameSelection(persons, selectedObject);
			}
		}
		return persons;	// never null
	}

	private void processLiveNameSelection(HashSet<Person> persons,
			Object selectedObject) {
		LiveNameSelection liveNameSel = (LiveNameSelection) selectedObject;
		LiveName liveName = liveNameSel.getLiveName();
		
		if(liveName!=null){
			Person person = getPerson(liveName);
			if(person!=null){
				persons.add(person);
			} else {
				// The level check avoids building the message when FINE is off.
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.LiveNameActionDelegate_0+liveName.getId());
				}
			}
		} else {
			if(logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.LiveNameActionDelegate_1);
			}
		}
	}

	/**
	 * Lookup order is by id first, then by contact id plus community id when both are present.
	 * Otherwise the contact id alone is used, and only a single match is accepted.
	 */
	private Person getPerson(LiveName liveName){
		Person person = null;
		
		final String id = liveName.getId();
		final String uid = liveName.getContactId();
		final String cid = liveName.getCommunityId();
		
		person = PeopleUtil.getPersonById(id);

		// A community id with no contact id ends the lookup after the id search.
		if(person==null && cid!=null && uid!=null){
			person = PeopleUtil.findPerson(uid, cid);
		} else if(person==null && uid!=null){
			Person[] persons = (PeopleUtil.getPeopleService()).findPersonsByContactId(uid);
			if(persons!=null){
				// Several matches are ambiguous, so the result stays null and the case is logged.
				if(persons.length==1){
					person = persons[0];
				} else if(persons.length==0){
				    //if no person was found check the cache, may be it is already there
				    person = ResolvedPersonCache.getInstance().getPerson(uid);
				    if (person == null) {
				        if(logger.isLoggable(Level.FINE)){
				            logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameActionDelegate_2, 
				        					new Integer(persons.length), uid));
				        }
				    }
				} else {
					if(logger.isLoggable(Level.FINE)){
						logger.log(Level.FINE, NLS.bind(LogMessages.LiveNameActionDelegate_2, 
											new Integer(persons.length), uid));
					}
				}
			} else {
				if(logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.LiveNameActionDelegate_8+uid);
				}
			}
		}
		
		return person;
	}
	
}
