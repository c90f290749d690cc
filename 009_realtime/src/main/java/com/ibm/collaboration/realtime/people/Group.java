package com.ibm.collaboration.realtime.people;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.Image;

/**
 * The Group interface represents a 'classification group' such as office location or team.
 * A Group object is used to provide an interface to retrieve group information and manage the group
 * object itself. 
 * 
 */
public interface Group {
	/** The group type public. **/
	public static final String TYPE_PUBLIC		 	= "public"; //$NON-NLS-1$
	/** The group type private. **/
	public static final String TYPE_PRIVATE 		= "private"; //$NON-NLS-1$
	/** The group type external. **/
	public static final String TYPE_EXTERNAL		= "external"; //$NON-NLS-1$
	/** The property key for persons. **/
	public static final String PROP_PERSONS 	= "persons"; //$NON-NLS-1$
	/** The property key for name. **/
	public static final String PROP_NAME 		= "name"; //$NON-NLS-1$
	/** The property key for expanded. **/
	public static final String PROP_EXPANDED 	= "expanded"; //$NON-NLS-1$
	
	/**
	 * Retrieves a list of persons belonging to the group.
	 * 
     * @return an array containing Person objects 
     * that correspond to each person belonging to this group
	 */
	public Person[] getPersons();
	
	/**
	 * Gets the count of persons.
	 * 
	 * @return the count of persons
	 */
	public int getPersonCount();
	
	/**
	 * Gets the count of online persons.
	 * 
	 * @return the count of online persons
	 */
	public int getOnlinePersonCount();
		
	/**
	 * Retrieves the group ID.
	 * @return a String representing the group's ID
	 */
	public String getId();
	
	/**
	 * Retrieves the group name.
	 * @return a String representing the group's name
	 */
	public String getName();
	
	/**
	 * Retrieves the group description.
	 * @return a String representing the group's description
	 */
	public String getDescription();
	
	/**
	 * Retrieves the type of this group.
	 * @return a String representing the group's type: TYPE_PUBLIC, TYPE_PRIVATE or TYPE_EXTERNAL
	 */
	public String getType();
	
	/**
	 * Retrieves the 'parent' group of this group.
	 * 
	 * @return the 'parent' group
	 */
	public Group getParentGroup();
	
	/**
	 * Adds a JavaBean property change listener.
	 * 
	 * @param listener The PropertyChangeListener to be added
	 */
	public abstract void addPropertyChangeListener(
			PropertyChangeListener listener);

	/**
	 * Removes a JavaBean property change listener.
	 * 
	 * @param listener The PropertyChangeListener to be removed.
	 */
	public abstract void removePropertyChangeListener(
			PropertyChangeListener listener);
	
	
	
	/**
	 * Used to retrieve extended property information for an arbitrary key.
	 *  
	 * @param key for type of property
	 * @return the value contained within the extended property
	 */
	public Object getProperty(String key);
	
	/**
	 * Used to set extended property information for an arbitrary key.
	 *  
	 * @param key for type of property
	 * @param value the value contained within the extended property
	 */
	public void setProperty(String key, Object value);
	
	/**
	 * Checks whether a given person is within this group.
	 * 
	 * @param person Person object to perform the search on
	 * @return true if Person is in the group, false otherwise
	 */
	public boolean containsPerson(Person person);
	
	/**
	 * Sets the group name
	 * 
	 * @param name the new group name
	 */
	public void setName(String name);
	
	/**
	 * Sets the description for this group.
	 * 
	 * @param description
	 */
	public void setDescription(String description);
	
	
	
	/**
	 * Gets the expanded state of the group relative to a tree structure.
	 * 
	 * @return true if this group is expanded in the tree
	 */
	public boolean isExpanded();
	
	/**
	 * Sets the expanded state of the group.
	 * 
	 * @param expanded true if this group is expanded in the tree
	 */
	public void setExpanded(boolean expanded);
	
	/**
	 * Image associated with this group
	 * 
	 * @return an image 
	 */
	public Image getImage();
	
	/**
	 * Returns the number of online children of this group.
	 * @return the number of online children of this group
	 */
	public int getNumberOnlineChildren();
	
}
