/*
 * Turns the workbench selection stored by the parent delegate into groups and people for
 * subclasses to act on. Only GroupSelection entries yield groups. getAllSelectedPersons then
 * merges the directly selected people with every member of each selected group, dropping repeats,
 * so an action sees each person once.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

public abstract class GroupActionDelegate extends LiveNameActionDelegate {
	
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Any selection that is not a StructuredSelection, including no selection at all, gives an
	 * empty array rather than null.
	 */
	protected Group[] getSelectedGroups(){
		if(selection instanceof StructuredSelection){
			List<Group> groupList = getSelectedGroups((StructuredSelection) selection);
			return groupList.toArray(new Group[groupList.size()]);
		}
		return new Group[]{};
	}
	
	/**
	 * Entries of other types, such as person selections, are skipped; the list keeps selection
	 * order.
	 */
	protected List<Group> getSelectedGroups(IStructuredSelection structSelection){
		List<Group> groupList = new ArrayList<Group>(structSelection.size());
		List selectedObjectList = structSelection.toList();
		for(Object selectedObject: selectedObjectList){
			if(selectedObject instanceof GroupSelection){
				GroupSelection groupSelection = (GroupSelection) selectedObject;
				groupList.add(groupSelection.getGroup());
			}
		}
		return groupList;
	}
	
	/**
	 * Returns all persons contained in the selected group(s) and the selected persons
	 * (w/o duplicates).
	 * 
	 * @return	All persons contained in the selected groups and/or selected persons
	 */
	protected Person[] getAllSelectedPersons(){
		// Directly selected people come first; this is empty while the service hub is not
		// initialized, leaving only group members.
		List<Person> persons = getPersonList(getSelectedPersons());
		
		Group[] groups = getSelectedGroups();
		if(groups!=null){
			for(int g=0;g<groups.length;g++){
				Group group = groups[g];
				Person[] groupPersons = null;
				// Nestable groups are asked for all their persons, while plain groups give only
				// their own persons.
				if(group instanceof NestableGroup){
					groupPersons = ((NestableGroup)group).getAllPersons();
				} else{
					groupPersons = group.getPersons();
				}
	
				List<Person> personList = getPersonList(groupPersons);
				for(Person person: personList){
					// contains uses equals, so a person already added is skipped: selecting A and
					// B plus a group of B and C gives A, B, C.
					if(!persons.contains(person)){
						persons.add(person);
					}
				}
			}
		}
		return persons.toArray(new Person[persons.size()]);
	}
	
	/**
	 * Converts the given persons array into a list (w/o duplicates).
	 * 
	 * @param persons
	 * @return	List of persons w/o duplicates.
	 */
	private List<Person> getPersonList(Person[] persons){
		List<Person> personList = null;
		// A null array yields an empty list, so callers can iterate without checks.
		if(persons!=null){
			personList = new ArrayList<Person>(persons.length);
			for(int i=0;i<persons.length;i++){
				if(!personList.contains(persons[i])){
					personList.add(persons[i]);
				}
			}
		} else{
			personList = new ArrayList<Person>();
		}
		return personList;
	}
}
