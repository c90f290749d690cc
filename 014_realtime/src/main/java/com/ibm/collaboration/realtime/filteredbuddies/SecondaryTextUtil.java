/*
 * Picks the sort key for a person. When the multi view's current filter can supply keys, the
 * filter's key is used. Otherwise a fallback key sorts by display name and shows empty display
 * text. The filter is looked up again on every call, so a change of filter takes effect for the
 * next key built.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.filter.ContactFilter;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.util.OSUtils;

public class SecondaryTextUtil {

	private final static String EMPTY_STRING = "";
	
	/**
	 * 
	 * If the current filter implements SortableKeyProvider, then ask it to generate
	 * the SortableKey. Otherwise, return a default SortableKey. 
	 * 
	 * @param person
	 * @return sortable key.  Can't be null.
	 */
	public static SortableKey getSortableKey(Person person) {
				
		SortableKey sortableKey = null;
		MultiView multiView = FilteredBuddiesPlugin.getDefault().getMultiView();
		
		if (multiView != null) {
			ContactFilter filter = multiView.getCurrentFilter();
			
			if (filter != null && filter instanceof SortableKeyProvider) {
				SortableKeyProvider sortableKeyProvider = (SortableKeyProvider)filter;
				sortableKey = sortableKeyProvider.getSortableKey(person);
			}
		}
		
		// This covers a missing multi view, no filter, a filter that is not a key provider, or a
		// provider that returns null, so the result is never null.
		if (sortableKey == null) {
			sortableKey = new DefaultSortableKey(person);
		}
		
		return sortableKey;
	}
	
	
	private static class DefaultSortableKey extends SortableKeyImpl {
		
		private DefaultSortableKey(Person sortableData) {
			super(sortableData);
		}		

		public String getDisplayText() {			
			return EMPTY_STRING;
		}

		public int compareTo(Object o) {
						
			// Starts at 1, so anything that is not a key holding a Person sorts after this key;
			// for example, comparing against a String returns 1.
			int diff = 1;			
			
			if (o instanceof SortableKey) {
				SortableKey sortableKey = (SortableKey)o;
				
				if (sortableKey.getSortableData() instanceof Person) {
					diff = OSUtils.getCollator().compare(
							((Person)sortableData).getDisplayName(), 
							((Person)sortableKey.getSortableData()).getDisplayName());
				}
			}
			
			return diff;
		}		
	}
}
