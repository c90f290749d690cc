package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Utility class to create IStructuredSelection and ISelectionProvider objects
 * for use with Person objects and Group objects.
 */
public class LiveNameUtil {

	/**
	 * Gets a implementation of LiveNameSelectionProvider that can handle returning
	 * the person objects as a structured selection.
	 * 
	 * @param persons Persons
	 * @param context Part context
	 */
	public static ISelectionProvider getSelectionProvider(Person[] persons, String context) {
		// The provider is preloaded with one PersonSelection per person, in array order, all
		// sharing the given context.
		LiveNameSelectionProvider selectionProvider = new LiveNameSelectionProvider();
		
		// add person structured livename selection to provider
		PersonSelection[] personSelections = getPersonSelections(persons, context);
		StructuredSelection structuredSelection =
				new StructuredSelection(personSelections);
		
		selectionProvider.setSelection(structuredSelection);
		
		return selectionProvider;
	}
    
    /**
     * Gets a implementation of LiveNameSelectionProvider that can handle returning
     * the person objects as a structured selection.
     */
    public static ISelectionProvider getSelectionProvider() {
        // Provider with no selection set. Callers fill it later.
        return new LiveNameSelectionProvider();
    }
	
	/**
	 * Builds the same selection that getSelectionProvider holds, but without the provider. An
	 * empty array gives an empty selection.
	 */
	public static IStructuredSelection getStructuredSelection(Person[] persons, String context) {
		
		// add structured livename selection
		PersonSelection[] personSelections = getPersonSelections(persons, context);
		return new StructuredSelection(personSelections);
	}
	
	/**
	 * Gets the Person selections.
	 * 
	 * @param persons List of person objects.
	 * @param context Part context
	 * @return PersonSelection array
	 */
	private static PersonSelection[] getPersonSelections(Person[] persons, String context){
		ArrayList<PersonSelection> list = new ArrayList<PersonSelection>();				
		// persons must not be null. Each entry is wrapped as it is, null entries included.
		for (int index = 0; index < persons.length; index++) {
			PersonSelectionImpl person = new PersonSelectionImpl(
					persons[index], context);			
			list.add(person);
		}
		
		return list.toArray(new PersonSelection[list.size()]);
	}
	
	/**
	 * Group counterpart of the person version: one GroupSelection per group, in order, sharing the
	 * given context.
	 */
	public static IStructuredSelection getStructuredSelection(Group[] groups, String context) {
		
		// add structured livename selection
		GroupSelection[] groupSelections = getGroupSelections(groups, context);
		return new StructuredSelection(groupSelections);
	}
	
	
	/**
	 * Gets the Group selections.
	 * 
	 * @param groups List of group objects.
	 * @param context Part context
	 * @return GroupSelection array
	 */
	private static GroupSelection[] getGroupSelections(Group[] groups, String context){
		ArrayList<GroupSelection> list = new ArrayList<GroupSelection>();				
    	for (int index = 0; index < groups.length; index++) {
    		GroupSelectionImpl group = new GroupSelectionImpl(
                    groups[index], context);			
    		list.add(group);
		}
		
		return list.toArray(new GroupSelection[list.size()]);
	}

}
