package com.ibm.collaboration.realtime.people.actions;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public abstract class GroupAction extends PersonAction {

	/**
	 * May be null, meaning no groups are selected.
	 */
	Group[] groups;

	public GroupAction() {
	}

	public GroupAction(String text, int style) {
		super (text, style);
	}

	public void setGroups(Group[] groups) {
		this.groups = groups;
	}
	
	public Group[] getGroups() {
		return this.groups;
	}
	
	/**
	 * Returns the union of the selected persons and all members of the selected groups, nested
	 * members included. The HashSet removes duplicates but does not keep order.
	 */
	public Person[] getAllPersons() {

		HashSet persons = getPersonList(getPersons());

        if (groups != null) {
            for (int i = 0; i < groups.length; i++) 
            {
                Group group = groups[i];

                Person[] personArray = null;
                if (group instanceof NestableGroup) {
                	personArray = ((NestableGroup)group).getAllPersons();
                	
                } else {
                	personArray = group.getPersons();
                }
                persons.addAll(getPersonList(personArray));
            }
        }
        
        return (Person[])persons.toArray(new Person[persons.size()]);
    }

	/**
	 * The array must not be null.
	 */
	private HashSet<Person> getPersonList(Person[] persons) {
		HashSet<Person> result = new HashSet<Person>(persons.length);
		for (int i = 0; i < persons.length; i++) {
			result.add(persons[i]);
		}
		return result;
	}

	
    /**
     * External contacts are excluded both from the direct selection and from group members.
     */
    public Person[] getChattablePersons() {

    	Person[] chattablePersons = getChattablePersons(persons);
    	HashSet allChattablePersons = new HashSet();
    	allChattablePersons.addAll(Arrays.asList(chattablePersons));

    	if (groups != null) {
    		for (int i = 0; i < groups.length; i++) {
    			allChattablePersons.addAll(Arrays.asList(getChattablePersons(groups[i])));
    		}
    	}
    	return (Person[])allChattablePersons.toArray(new Person[allChattablePersons.size()]);
    }
    
    /**
     * Retrieves persons in this list to which a chat can be sent,
     * excluding external contacts.
     * 
     * @param persons
     * @return an array of persons known to be chattable
     */
	public static PersonInternal[] getChattablePersons(Person[] persons) {
		return getChattablePersons(persons, true);
	}

	/**
	 * 
	 * @param persons
	 * @param filterExternal exclude external contacts if true, include external contacts if false
	 * @return an array of persons known to be chattable
	 */
	public static PersonInternal[] getChattablePersons(Person[] persons,
			boolean filterExternal) {

		// A null array gives an empty result rather than null.
		if (persons == null) {
			return new PersonInternal[0];
		}
		
		List result = new ArrayList(persons.length);
		for (int i = 0; i < persons.length; i++) {
			Person person = persons[i];

			if (canAcceptChat(person)) {
				if (filterExternal) {
					if (!person.isExternal()) {
						result.add(person);
					}
				} else {
					result.add(person);
				}
			}
		}
		// Every accepted person must also be a PersonInternal, or storing it into this array
		// fails.
		return (PersonInternal[])result.toArray(new PersonInternal[result.size()]);
	}

	/**
	 * Retrieves the persons of the group, including nested groups, to which
	 * a chat can be sent, excluding external contacts.
	 * 
	 * @param group
	 * @return an array of persons known to be chattable
	 */
	public static PersonInternal[] getChattablePersons(Group group) {
		Person[] persons = null;
		if (group instanceof NestableGroup) {
			persons = ((NestableGroup)group).getAllPersons();
		} else {
			persons = group.getPersons();
		}
		return getChattablePersons(persons, true);
	}

	/**
	 * can a person accept a chat from us.
	 * @param person
	 * @return true if we know the person is chatable, false otherwise
	 */
	public static boolean canAcceptChat(Person person) {
		
		// Only status values 1, 2, 4, 5, 6, 7 and 10 count as chattable, so STATUS_CONNECTING (9)
		// does not. The person must not be null.
		boolean canChat = false;
		// check status 
		int status = person.getStatus();
		// If we have a status that says contact is available then we believe they can accept chats
	    if (status == 1 ||
	        status == 2 ||
	        status == 4 ||
	        status == 5 ||
	        status == 7 ||
	        status == 6 ||
	        status == 10) {
	    	canChat = true;
	    }
	    return canChat;
	}
	
	/**
	 * True only when no persons are selected and exactly one group is.
	 */
	protected boolean isSingleGroupSelected() {
		boolean singleGroup = false;
		if (persons == null || persons.length == 0) {
			singleGroup = (groups != null && groups.length == 1);
		}
		return singleGroup;
	}
	
    protected boolean isMixedSelection() {
		boolean mixedSelection = false;
		Person[] persons = getPersons();
		Group[] groups = getGroups();
		mixedSelection = persons != null && persons.length > 0 && groups != null && groups.length > 0;
		return mixedSelection;
    }
    

    protected boolean areMultipleGroupsSelected() {
		boolean multGroups = false;
		Group[] groups = getGroups();
		multGroups = (groups != null && groups.length > 1);
		return multGroups;
    }
    

    protected boolean isSinglePrivateGroupSelected() {
		return isSingleGroupSelected("private");
	}
	

    protected boolean isSinglePublicGroupSelected() {
		return isSingleGroupSelected("public");
	}
	

    protected boolean isSingleExternalGroupSelected() {
		return isSingleGroupSelected("external");
	}
	

    /**
     * The type must not be null. It is compared with the group's getType using "private", "public"
     * or "external".
     */
    protected boolean isSingleGroupSelected(String type) {

		boolean single = false;
		if (isSingleGroupSelected() && type.equals(getGroups()[0].getType())) {
			single = true;
		}
		return single;
	}
}
