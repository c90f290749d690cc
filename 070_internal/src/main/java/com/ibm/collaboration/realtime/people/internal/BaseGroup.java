/*
 * Holds a named group of people, together with its expanded and online-only view flags, its parent
 * group and a free key/value store. Each change to the expanded flag, the name or the person list
 * is reported to PropertyChangeListeners as an "expanded", "name" or "persons" event. The
 * "persons" event carries copies of the list taken before and after the change. Subclasses supply
 * getType and the remaining GroupInternal members.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonComparator;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.eclipse.ui.IActionFilter;

public abstract class BaseGroup implements GroupInternal, GroupSelection, Cloneable {

    protected String id;
	protected String name;
    protected String description;
    protected String type;
    
	protected boolean isExpanded;
	protected boolean showOnlineOnly;
	protected ArrayList<Person> persons;
	protected PropertyChangeSupport propChangeSupport;
	protected Group parentGroup;
    private final HashMap<String, Object> dataMap;
    

	public BaseGroup(String id) {
		this.id = id;
		this.persons = new ArrayList<Person>();
		this.dataMap = new HashMap<String, Object>();
		this.propChangeSupport = new PropertyChangeSupport(this);
	}
	
	/**
	 * Allows external objects to be notified of any property changes to the
	 * GroupInternal object.  If the listener does not exists it will be added.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		// The listener is removed first, so adding the same listener twice still leaves a single
		// registration.
		removePropertyChangeListener(l);
		propChangeSupport.addPropertyChangeListener(l);
	}
	
	/**
	 * Allows external objects to remove a registered PropertyChangeListener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propChangeSupport.removePropertyChangeListener(l);
	}
	
	private void resetPropertyChangeListeners() {
		propChangeSupport = new PropertyChangeSupport(this);
	}
	
	
	public String getId() {
		return id;
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}
	
	public void setExpanded(boolean x) {
		this.isExpanded = x;
		// The old value passed is !x, so the event always fires, even when x equals the current
		// state.
		propChangeSupport.firePropertyChange("expanded", !x, x);
	}
	
	public String getName() {
		return name;
	}
	
	public Group getGroup() {
		return this;
	}

	/**
	 * Only IActionFilter is supported; it returns the live-name service's "Unspecified" group
	 * filter, or null for any other adapter or when no filter exists.
	 */
	public Object getAdapter(Class adapter) {
		Object adaptedObject = null;
		if (adapter.equals(IActionFilter.class)){
			GroupActionFilter groupActionFilter = ((LiveNameServiceImpl) LiveNameServiceUtil.getLiveNameService()).getGroupActionFilter("Unspecified");
	    	
			if (groupActionFilter != null) {				
				adaptedObject = groupActionFilter;
			}
		}
		return adaptedObject;
	}
	
	public void setName(String name) {
		String old = this.name;
		// The event fires when the name is first set, or when both the old and the new name are
		// non-null and differ. Setting the name to null fires nothing, but the null is still
		// stored.
		if ( name == null || old == null || name.compareTo(old) == 0 ) {
			if ( old == null )
				propChangeSupport.firePropertyChange("name", null, name);
		} else {
			propChangeSupport.firePropertyChange("name", old, name);
		}
		this.name = name;
	}
	
	public String toString() {
		return new StringBuilder(String.valueOf(name)).append(" (").append(getType()).append(")").toString();
	}

	public Person[] getPersons() {
		return persons.toArray(new Person[persons.size()]);
	}
	
	public boolean addPerson(Person p) {
		return addPerson(p, -1);
	}
	
	public boolean addPerson(Person p, int index) {
		ArrayList oldValue = (ArrayList) persons.clone();
		boolean added = false;
		
		if (! persons.contains(p) ) {
			// An index outside 0..size, such as the -1 used by addPerson(p), appends at the end
			// instead. A person already in the list is not added again and returns false.
			if ( 0 <= index && index <= persons.size() ) {
				persons.add(index, p);
				added = true;
			} else {
				added = persons.add(p);
			}
			if ( added ) {
				ArrayList newValue = (ArrayList) persons.clone();
				propChangeSupport.firePropertyChange("persons", oldValue, newValue);
			}
		}
		
		return added;
	}
	
	public boolean containsPerson(Person p) {
		return persons.contains(p);
	}
	
	public void clearPersons() {
		setPersons(new ArrayList<Person>());
	}
		
	public void setPersons(ArrayList persons) {
		ArrayList oldValue = (ArrayList) this.persons.clone();
		// The given list is stored itself, not a copy, so changes the caller later makes to it
		// reach this group without firing any event. Because PropertyChangeSupport skips equal
		// values, a list with the same contents fires nothing.
		this.persons = persons;
		ArrayList newValue = (ArrayList) persons.clone();
		propChangeSupport.firePropertyChange("persons", oldValue, newValue);
	}
	
	public boolean removePerson(Person p) {
		ArrayList oldValue = (ArrayList) persons.clone();
		boolean removed = persons.remove(p);
		if ( removed ) {
			ArrayList newValue = (ArrayList) persons.clone();
			propChangeSupport.firePropertyChange("persons", oldValue, newValue);
		}
		return removed;
	}
	
	public int getNumberOnlineChildren() {
		return getOnlinePersonCount();
	}
	
	public int getOnlinePersonCount() {
		int personCount = 0;
		// Counts only members that PeopleUtil.isOnline reports as online, so the result ranges
		// from 0 to getPersonCount().
		for(Person p : persons) {
			if (PeopleUtil.isOnline(p))
				personCount++;
		}		
		return personCount;
	}
	
	public int getPersonCount() {
		return persons.size();
	}
	
	/**
	 * set to true if this group should display the online members only
	 **/
	public boolean showOnlineOnly() {
		return showOnlineOnly;
	}
	
	public void setShowOnlineOnly(boolean b) {
		showOnlineOnly = b;
	}
	
	public Group getParentGroup() {
		return parentGroup;
	}
	
	protected void setParentGroup(Group parent) {
		this.parentGroup = parent;
	}
    
    public String getDescription() {
        return this.description;
    }
    
	public void setDescription(String description) {
		this.description = description;
	}
    
    public void setData(String key, Object data) {
    	setProperty(key, data);
    }
    
	public void setProperty(String key, Object data) {
    	// A null key is ignored silently, and a later getProperty(null) returns null.
    	if (key != null)
    		dataMap.put(key, data);
    }
    
    public Object getData(String key) {
        return getProperty(key);
    }
    
    public Object getProperty(String key) {
    	return dataMap.get(key);
    }
        
    
    /*
     *  A copy of the current group
     */
    public Object clone() throws CloneNotSupportedException {
    	// Object.clone copies the fields shallowly, so the copy shares dataMap and, until it is
    	// reset below, propChangeSupport with the original.
    	BaseGroup newGroup = (BaseGroup)super.clone();
    	ArrayList <Person>persons = (ArrayList<Person>)(this.persons.clone()); 
    	// The copied list has the same contents as the old one, so the setPersons event fired
    	// through the shared support has equal values and reaches no one.
    	newGroup.setPersons(persons);
    	// With its own support object, the copy never notifies listeners that were registered on
    	// the original.
    	newGroup.resetPropertyChangeListeners();
		return newGroup;      
    }
    
	/**
	 * Sorts with PersonComparator into a new list, which replaces the member list without firing a
	 * "persons" event.
	 */
	public void sort() {
		Person[] people = getPersons();
		ArrayList<Person> list = new ArrayList<Person>(people.length);
		
	    Person[] peopleCopy = people;
	    int length = peopleCopy.length;
	    for (int i = 0; i < length; i++) {
			Person p = peopleCopy[i];	
			list.add(p);
		}
				
	    Collections.sort(list, PersonComparator.getInstance());
		this.persons = list;
	}
  
	/**
	 * Groups are equal when their names match and their members are equal in the same order. A
	 * group with a null name equals nothing, not even itself.
	 */
	public boolean equals(Object object) {
		if (object == null)
			return false;
		if (!(object instanceof BaseGroup))
			return false;
		
		BaseGroup thatGroup = (BaseGroup) object;
		String thisName = this.getName();
		if (thisName == null)
			return false;
		if ( ! thisName.equals(thatGroup.getName()) )
			return false;
	    
		Person[] people = this.getPersons();
		Person[] thatPeople = thatGroup.getPersons();
		if (people.length != thatPeople.length)
			return false;
		
		for (int i = 0; i < people.length; i++) {
			Person thisPerson = people[i];
			Person thatPerson = thatPeople[i];
			if ( ! thisPerson.equals(thatPerson) )
				return false;
		}
		
		return true;
	}
}
