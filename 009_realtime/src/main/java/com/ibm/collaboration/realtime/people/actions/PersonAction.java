/*
 * Holds the person selection an action works on, plus a path string; setPersons stores the array
 * and then refreshes the enabled state from it.
 */
package com.ibm.collaboration.realtime.people.actions;

import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.Action;

public abstract class PersonAction extends Action {

	/**
	 * Starts empty rather than null, though setPersons can still store null, which the selection
	 * checks allow for.
	 */
	Person[] persons = new Person[0];
	private String path;

	public PersonAction() {
	}

	public PersonAction(String text, int style) {
		super (text, style);
	}

	public Person[] getPersons() {
		return this.persons;
	}
	
	public void setPersons(Person[] persons) {
		this.persons = persons;
		// Called after the array is stored, so an isEnabled override that inspects persons sees
		// the new selection.
		setEnabled(isEnabled());
	}
	
	public boolean isVisible() {
		return true;
	}

	protected boolean isSinglePersonSelected() {
		boolean singleId = false;
		if (persons != null && persons.length == 1) {
			singleId = true;
		}
		return singleId;
	}
		

	protected boolean areMultiplePersonsSelected() {
		boolean multPersons = false;
		Person[] persons = getPersons();
		multPersons = (persons != null && persons.length > 1);
		return multPersons;
	}


	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	
}
