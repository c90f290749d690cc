package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;

import org.eclipse.ui.IActionFilter;

/**
 * Implementation of the PersonSelection.
 */
public class PersonSelectionImpl implements PersonSelection {
    
    private final Person person;
    private final String context;
    
    public PersonSelectionImpl(Person person, String context) {
        this.person = person;
        this.context = context;
    }
	
	/**
	 * Gets the Person object
	 * 
	 * @return Person object
	 */
	public Person getPerson() {
		Person result = person;
		// If the wrapped person is itself a PersonSelection, the inner person is returned,
		// unwrapping one level only.
		if (person instanceof PersonSelection) {
			result = ((PersonSelection)person).getPerson();
		}
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.realtime.livenames.LiveNameSelection#getLiveName()
	 */
	public LiveName getLiveName() {
		LiveName result = person;
		// Same single-level unwrapping for the live name.
		if (person instanceof LiveNameSelection) {
			result = ((LiveNameSelection)person).getLiveName();
		}
		return result;
	}
	
	/**
	 * Gets the adapter object. When requesting an adapter for 
     * IActionFilter, returns the LiveNameActionFilter for this context.
	 * 
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapterType) 
    {
        LiveNameActionFilter adapter = null;
        // Only IActionFilter is answered, with the service's cached filter for this context. Any
        // other type gives null.
        if (adapterType.equals(IActionFilter.class)) {
            adapter = LiveNameServiceUtil.getLiveNameService().getLiveNameActionFilter(this.context); 
        }
        return adapter;
    }

}
