/*
 * Lets a contact filter supply its own sort key for a person.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.people.Person;

public interface SortableKeyProvider {

	public SortableKey getSortableKey(Person person);
}
