package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the list viewer of search results
 *
 */
public class SearchResultsContentProvider implements IStructuredContentProvider {
	/**
	 * Any input that is not Person[] is cast to GroupInfo[]. Another type throws
	 * ClassCastException, and null input returns null.
	 */
	public Object[] getElements(Object inputElement) {
		// The input is either an array of Person objects or an array of GroupInfo objects.
		if(inputElement instanceof Person[]) {
			return (Person[])inputElement;
		}		
		return (GroupInfo[])inputElement;		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
