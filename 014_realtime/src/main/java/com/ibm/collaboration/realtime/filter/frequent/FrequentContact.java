/*
 * Pairs a FolderLogPerson with its raw transcript count and turns that count into a percentage of
 * the total kept in FrequentContactsList. Identity in equals and represents is the community id,
 * contact id and external flag; the count and display name are ignored. createElement writes the
 * person's own element plus the raw count as a frequency attribute, which
 * FrequentContactsMgr.startElement parses back.
 */
package com.ibm.collaboration.realtime.filter.frequent;

import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPerson;
import com.ibm.collaboration.realtime.people.Person;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a contact in the frequent contacts list
 */

public class FrequentContact  {
    
    private static final String ELEM_FREQ = "frequency";
	private final FolderLogPerson person;
    /**
     * Raw transcript count; getFrequency derives the percentage from it on each call.
     */
    private final int frequency;
    
    public FrequentContact(FolderLogPerson person, int freq) {
        this.person = person;
        this.frequency = freq;
    }
    
    public FolderLogPerson getPerson() {
        return person;
    }
    
    /**
     * The percentage of messages from this person relative to the total
     * messages from all people.
     * 
     * @return percentage of messages from this person 
     */
    public int getFrequency() {
    	
    	// A total of zero means no counts have been stored yet, and returning 0 avoids dividing by
    	// it.
    	if (FrequentContactsList.getDefault().getTotalTranscripts() == 0) {
            return 0;
        } else {    	
    		// Float division scaled by 100 and then truncated: 3 of 7 transcripts gives 42.857…,
    		// which becomes 42.
    		return (int)(((float)frequency / 
    				(float)FrequentContactsList.getDefault().getTotalTranscripts())*100.0);
        }
    }

	public Element createElement(Document document) {
		Element e =  null;
		if (document != null) {
			e = person.createElement(document);
			// The attribute stores the raw count, not the percentage, so reloading it through add
			// restores the same value.
			Attr n = document.createAttribute(ELEM_FREQ);
			e.setAttributeNode(n);
			n.setValue(Integer.toString(frequency));
		}
		return e;
	}
    
	public boolean equals(Object obj) {
		if (obj instanceof FrequentContact) {
			// Two entries for one person with different counts are equal here, which lets
			// FrequentContactsList.add find and drop the old entry.
			if (getPerson().getCommunityId().equals(((FrequentContact) obj).getPerson().getCommunityId())
					&&
				getPerson().getContactId().equals(((FrequentContact) obj).getPerson().getContactId())
					&&
				(getPerson().isExternal() == ((FrequentContact) obj).getPerson().isExternal())	
					
					)
			return true;
		}
		return false;
	}
	
	public int hashCode() {
		assert(false): "hashCode not designed";
		return 42;
	}
	
	
	/**
	 * Matches a live Person on the same three fields; FrequentContactsList.getFrequency uses it to
	 * find the percentage to display.
	 */
	public boolean represents(Person person) {
		if (getPerson().getCommunityId().equals(person.getCommunityId())
				&&
			getPerson().getContactId().equals(person.getContactId())
				&&
			(getPerson().isExternal() == person.isExternal())			
		)
			return true;
		
		return false;
	}

}
