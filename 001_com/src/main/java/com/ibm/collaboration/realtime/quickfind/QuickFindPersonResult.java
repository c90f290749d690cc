package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

/**
 * Wrapper class to represent data associated with a specific Person search result
 */
public class QuickFindPersonResult extends QuickFindResult {
	
	/**
	 * Creates a wrapper class to represent data associated with a person search result
	 * @param person
	 */
	public QuickFindPersonResult (Person person){
		
		/**
		 * Displays the person's name followed by the contact id unless that is excluded
		 */
        String dispStr = null;
        StringBuffer sb = new StringBuffer (128);
        
        sb.append(SwtUtils.getBIDIName(person.getDisplayName()));
        // Unless excludeContactId is set, the text is "display name (contact id)", with both parts
        // passed through getBIDIName.
        if(!PeopleApiPlugin.getDefault().getPrefAsBoolean("excludeContactId")){
            sb.append(" (");
            sb.append(SwtUtils.getBIDIName(PeopleUtil.beautifyContactId(person.getContactId())));
            sb.append(")");
        }
        dispStr = sb.toString();
        sb = null;
		
		// The single display string is element 0, and QuickFinder.compare sorts on it.
		setResults(new String [] {dispStr});
		setData(person);
	}

	/**
	 * Creates an 1-1 Conversation with the currently selected Person
	 */
	@Override
	public void performDefaultAction() {
		// If the data is not a Person, including when it is null, nothing happens.
		if (getData() instanceof Person) {
	    	((PeopleService)PeopleUtil.getPeopleService()).createConversation((Person)getData());
		}
    }
}
