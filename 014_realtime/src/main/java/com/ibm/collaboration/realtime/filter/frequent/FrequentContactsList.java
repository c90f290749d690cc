package com.ibm.collaboration.realtime.filter.frequent;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FolderLogPerson;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.RootGroup;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maintains an in-memory list of frequent contacts.
 */

public class FrequentContactsList implements Comparator<Map.Entry<FrequentContact, 
																   Integer>> {
	
     /**
      * Keys are compared by community id, contact id and external flag. The value repeats the
      * contact's raw transcript count.
      */
     private Hashtable<FrequentContact, Integer> list = new Hashtable<FrequentContact, Integer>();
     /**
      * Holds the sorted list, trimmed to the preference maximum. This is what the buddy list shows
      * and what createElement writes.
      */
     private ArrayList<FrequentContact> top = new ArrayList<FrequentContact>();
    
     private static String MAX = "frequentContactsMax";
    
     private static FrequentContactsList fcl = new FrequentContactsList();
     /**
      * The sum of all counts, set by the job. FrequentContact.getFrequency divides by it, and 0
      * makes every percentage 0.
      */
     private int totalTranscripts;
     
     private BuddyList buddyList = null;
	 private boolean initialized = false;
	 /**
	  * Starts true so the first toBuddyList call builds a list.
	  */
	 private boolean recalculateBuddyList = true;

	 private static final String ELEM_NAME = "fcs";
    
     /**
	 * @return the totalTranscripts
	 */
	public int getTotalTranscripts() {
		return totalTranscripts;
	}

	/**
	 * @param totalTranscripts the totalTranscripts to set
	 */
	public void setTotalTranscripts(int totalTranscripts) {
		this.totalTranscripts = totalTranscripts;
	}

	private FrequentContactsList() {
    	// Singleton
     }
    
    public synchronized void add(FolderLogPerson flp, int frequency) {
    
    	FrequentContact fc = new FrequentContact(flp, frequency);
    	
    	// Hashtable.put keeps the existing equal key and only replaces its value. The old key is
    	// removed first so the new FolderLogPerson and count become the key.
    	Enumeration fcs = list.keys();
    	while( fcs.hasMoreElements() ) {
    		FrequentContact fcTemp = (FrequentContact)fcs.nextElement();
    		if( fcTemp.equals(fc) ) {
    			// remove old FC
    			list.remove(fcTemp);
    		}
    	}
    	
        // add or replace the contact - no scope to have duplicates in the hashtable
        list.put(fc, new Integer(frequency));
        
        // Marks the cached buddy list stale for toBuddyList.
        recalculateBuddyList = true;
    }
    
    public void sort() {
    
        List<Map.Entry<FrequentContact, Integer>> sortedlist 
        	= new ArrayList<Map.Entry<FrequentContact, Integer>>(list.entrySet());
        
        // Orders by descending count, with equal counts ordered by display name ignoring case.
        Collections.sort( sortedlist, this);
                
        int len = FilteredBuddiesPlugin.getDefault().getPreferenceStore().getInt(MAX);
        // Keeps at most "frequentContactsMax" entries: 25 contacts with a maximum of 10 keep the
        // 10 highest. A maximum of 0 or less leaves top empty.
        int max = sortedlist.size() <= len ? sortedlist.size() : len;
        
        // fill in our top contacts
        top.clear();
		Iterator<Map.Entry<FrequentContact, Integer>> it = sortedlist.iterator();
        for (int i=0; i < max; i++) {
            Map.Entry<FrequentContact, Integer> o = it.next();
            top.add(o.getKey());
        }
        
    }
    
    /**
     * Leaves totalTranscripts and initialized unchanged.
     */
    public synchronized void clear() {
    	list.clear();
    	top.clear();
    	
    	recalculateBuddyList = true;
    }
    
    public boolean contains(Person person) {
    	
    	// Searches the whole counted list, not just top, with the same identity rule as
    	// FrequentContact.represents.
    	Enumeration fcs = list.keys();
    	while( fcs.hasMoreElements() ) {
    		FrequentContact fcTemp = (FrequentContact)fcs.nextElement();
    		
    		// a folderlogperson is also a person, so we can compare directly
    		if ( fcTemp.getPerson().getCommunityId().equals(person.getCommunityId()) 
    				 &&
				 fcTemp.getPerson().getContactId().equals(person.getContactId()) 
    			     &&
				 fcTemp.getPerson().isExternal() == person.isExternal()
				 
				 ) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static FrequentContactsList getDefault() {
        return fcl;
    }

	public Element createElement(Document document) {
		Element els = null;
		
		if (document != null) {
			els = document.createElement(ELEM_NAME);
			
			// Only save the trimmed down list that is shown in the view.
			synchronized(top) {
			for (FrequentContact fc : top) {
				els.appendChild(fc.createElement(document));
			}}
		}
		
		return els;
	}

	/**
	 * Recalculate the contents of a buddylist each time
	 * the underlying collection of FrequentContacts changes.
	 */
	 public synchronized BuddyList toBuddyList() {
		 
		 // When nothing changed, the same cached BuddyList instance is returned.
		 if(recalculateBuddyList) {
			 BuddyList bl = BuddyListServiceUtil.getBuddyListService().createNewBuddyList();
		
			 // An empty top gives a buddy list with no root group.
			 if (top.size() > 0) {
				 RootGroup rootGroup = RootGroup.getNewRootGroup();
				 ((PrivateGroup)rootGroup).setName(Messages.contacts);
				 ((PrivateGroup)rootGroup).setExpanded(true);	
				 bl.addRootGroup(rootGroup);
				 Iterator<FrequentContact> iter = top.iterator();
				 while (iter.hasNext()) {
					 FrequentContact fc = iter.next();
					 // This may rewrite the stored community id first, so the lookup below uses a
					 // community the client knows.
					 validateCommunityId( fc );
					 // get the latest info on the contact.
					 Person p = PeopleUtil.getPerson(fc.getPerson().getContactId(), 
								fc.getPerson().getCommunityId(), 
								fc.getPerson().isExternal());
					 
					 // If the current display name is simply the contact id, then 
					 // fix the persons database by setting the display name 
					 // read from the log file.
					 String persondisplayname = p.getDisplayName();
					 String pid = PeopleUtil.beautifyContactId(p.getContactId());
					 // Only a display name that is just the beautified contact id is replaced. The
					 // logged name is used unless it too is just the id.
					 if (pid.equals(persondisplayname)) {
						 String fcdisplayname = fc.getPerson().getDisplayName();
						 if (!pid.equals(fcdisplayname)) {
						 p.setDisplayName(fcdisplayname);
						 }
					 }
					 ((PrivateGroup)rootGroup).addPerson(p);
				 }
			 }
			 buddyList = bl;
			 recalculateBuddyList = false;
		 }
		 return buddyList;
	 }

	/**
	 * Make sure the Contact ID is associated with a currently valid() community -
	 * otherwise all bets are off.
	 * @param fc
	 */
	private void validateCommunityId(FrequentContact fc)
	{
		// Picks a community id in this order: the stored id if it maps to a community; otherwise
		// an id for the stored host, preferring the default community and then the first;
		// otherwise the default community id. The person is updated only when the result differs.
		FolderLogPerson fc_person = fc.getPerson();
		String new_commid = null;
		String commid = fc_person.getCommunityId();
		
		Community community = CommunityUtil.getCommunity( commid );
		// already valid?
		if (community != null) {
			new_commid = community.getId();
		}
		else {
			// nope - now check on the host name
			String commhost = fc_person.getCommunityHost();
			if (commhost != null && commhost.length() > 0) {
				// can we map the host to an id?
				String[] commids = CommunityUtil.getCommunityIdsByHost(commhost);
				if ( commids != null && commids.length > 0) {
					// yes we could - so our best bet at this point is the 
					// default community
					String defaultCommunityId = null;
					if (commids.length > 1) {
						
						String candidateDefaultId = CommunityUtil.getDefaultCommunityId();
						for (int i = 0; i < commids.length; i++) {
							String candidateId = commids[i];
							if (candidateId.equals(candidateDefaultId)) {
								defaultCommunityId = candidateId;
								break;
							}
						}
					} // if we have multiple valid community ids
					
					// if we couldn't find the default, just go with the first one we've got
					if (defaultCommunityId == null) {
						defaultCommunityId = commids[0];
					}
					new_commid = defaultCommunityId;
				} // if the host is associated with at least one community id
			} // if we found a community host
		} // Otherwise need to figure out a reasonable bet for a community id
		
		// ok if we get here and we are still null then we got nothing left
		// so just go with the default community as a hail mary
		if (new_commid == null) {
			new_commid = CommunityUtil.getDefaultCommunityId();
		}
		
		// do we really need to change the community id?
		if (commid.equals(new_commid) == false) {
			fc.getPerson().setCommunityId(new_commid);
		}
		
	} // end validateCommunityId 

	
	/**
	 * Returns the percentage from the first matching entry, or 0 if none matches. This is a linear
	 * scan of all counted contacts.
	 */
	public Integer getFrequency(Person person){
		Enumeration enumForFC = list.keys();
		while (enumForFC.hasMoreElements()) {
			FrequentContact fc = (FrequentContact)enumForFC.nextElement();
			if (fc.represents(person)){
				return fc.getFrequency();
			}
        }
		return 0;
	}
	public void setInitialized(boolean initialized) {
		// Set by the job at the end of every run, whether or not anything was counted.
		this.initialized = initialized;
	}
	public boolean isInitialized() {
		return initialized;
	}
	/**
	 * Orders by descending count. For counts 5 and 9, 9.compareTo(5) is positive, so the 5 sorts
	 * after the 9.
	 */
	public int compare(Map.Entry<FrequentContact, Integer> o1,
					   Map.Entry<FrequentContact, Integer> o2) {

		int result = 0;
    	Integer i1 = o1.getValue();
    	Integer i2 = o2.getValue();
    	
    	if ( i1.compareTo(i2) == 0) {
    		try {
    		// get displayname ignoring case (case insensitive)
    		result =
				o1.getKey().getPerson().getDisplayName().compareToIgnoreCase(
						o2.getKey().getPerson().getDisplayName()
				);
    		} catch(Exception e) {
    			// keep the entries equal when a display name is missing
    		}
    	}
    	else {
    		result = i2.compareTo(i1);
    	}
    	return result;
	};
}
