package com.ibm.collaboration.realtime.filter;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.imhub.model.INodeFilter;
import com.ibm.collaboration.realtime.people.Person;

/**
 * A filter that narrows the contact tree and may also supply its own buddy list. The framework
 * activates it when it is added to the lists and deactivates it when removed.
 */
public interface ContactFilter extends INodeFilter {
	
	public boolean isActive();
	
	/**
	 * 
	 * @return buddylist to be displayed by filteredbuddieslist; may be null if filter doesn't provide its own buddylist
	 */
	public BuddyList getBuddyList();
	
	public void addPersons(Person[] persons);	
	
	public void addPersons(Person[] persons, boolean expand);
	
	public boolean removePersons(Person[] persons);
	
	/**
	 * Called by framework when filter selected (added to MultiList lists)
	 */
	public void activate();
	
	/**
	 * Called by framework when filter no longer selected (removed from MultiList lists)
	 */
	public void deactivate();
	
	public void setDisplayName(String name);
	
	public void setId(String id);
	
	public void setName(String name);
	
	public String getName();
	
	public void setType(String type);
		
	public void addContactFilterListener(ContactFilterListener listener);
	
	/**
	 * Returns a JFace Action style constant for the filter's menu entry.
	 */
	public int getButtonType();
	
	public String getDisplayName();
	
	public String getId();

	public boolean supportsDragAndDrop();
}
