package com.ibm.collaboration.realtime.filteredbuddies;

/**
 *  
 *  Keeps a key that is sortable for a Person and a text representation of other fields for display.  For
 *  example, Persons could be ordered by id, but the text displayed in the table would be status messages.
 *
 */
public interface SortableKey extends Comparable<Object> {
	
	/**
	 * The object that ordering is based on, for example a Person.
	 */
	public Object getSortableData();
	
	/**
	 * 
	 * Get text for concat fields to be shown in table.  
	 *
	 */
	public String getDisplayText();
	
	/**
	 * 
	 * 
	 * Get text for concat fields to be shown in the tooltip when a table row is hovered over. 
	 *
	 */
	public String getHoverText();
}
