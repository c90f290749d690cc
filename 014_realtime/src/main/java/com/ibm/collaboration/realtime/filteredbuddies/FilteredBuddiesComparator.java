package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;

import java.util.Comparator;

/**
 * The active filter's custom sort takes priority. When it is absent or returns 0, two Persons
 * compare by lowercased display name and two Groups by lowercased name. Any other pair, such as a
 * Person against a Group, compares as 0.
 */
public class FilteredBuddiesComparator implements Comparator<Object> {

    public int compare(Object element1, Object element2) {
    	
    	// Give the current filter a whack at it
    	int result = 0;
    	if((FilteredBuddiesPlugin.getDefault().getMultiView()!= null) && 
    			FilteredBuddiesPlugin.getDefault().getMultiView().hasCustomSort()) {
    		result = FilteredBuddiesPlugin.getDefault().getMultiView().compareUsingFilter(element1, element2);
    	}
    	
    	// Safety catch - in case the multiview filter doesn't handle some elements
    	// but for example Persons and Groups
    	if (result == 0)
    	{
	        if (element1 instanceof Person && element2 instanceof Person) 
	        {
	
	            result = ((Person)element1).getDisplayName().toLowerCase().compareTo(((Person)element2).getDisplayName().toLowerCase());
	        }
	        
	        if (element1 instanceof Group && element2 instanceof Group) 
	        {
	        	result = ((Group)element1).getName().toLowerCase().compareTo(((Group)element2).getName().toLowerCase());
	        }
    	}
        return result;
    }

}
