/*
 * Reads, merges and creates the user's privacy status lists, using the privacy service that each
 * community supplies. A list's role is defined by its display and trigger status pair:
 * "dontcare"/"dontcare" for the whitelist, "offline"/"dontcare" for the blacklist and
 * "active"/"busy" for the selective status list. The getters ask each service for the lists
 * matching a pair. They then fold the persons of every non-empty list into the first non-empty
 * list found. The combined variants also record, per community id, the id of that community's
 * list. The factory methods build new lists with the same pairs, so the getters find lists created
 * here.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;

import java.util.Collection;
import java.util.Iterator;

public class PrivacyHelper {
   
    /**
     * Eager single instance; the class keeps no state of its own, so every caller shares this
     * object.
     */
    private static PrivacyHelper helper = new PrivacyHelper();
    
    public static PrivacyHelper getInstance() {
        return helper;
    }
    
    /**
     * Returns null both when the community has no privacy service and when no matching list holds
     * any person, so callers must check for null before use.
     */
    public StatusList getWhiteList(CommunityInternal community) {
        StatusList whiteList = null;        
        IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);
        if (privacyService == null) {
            return whiteList;
        }        
        // The "dontcare" pair is the whitelist's signature, matching the statuses set by
        // createNewWhiteList.
        StatusList[] statusLists = privacyService.getByDisplayAndTriggerStatus(
                "dontcare", "dontcare");
        
        for (int i = 0; i < statusLists.length; i++) {
            Person[] persons = statusLists[i].getPersonsArray();
            if (persons.length > 0) {
                // The first non-empty list becomes the accumulator. Later non-empty lists add
                // their persons to that same object rather than to a new list.
                if (whiteList == null) {
                    whiteList = statusLists[i];
                }     
                whiteList.addPersons(persons);                        
            }            
        }        
        return whiteList;
    }    
    
    /**
     * Same merge as getWhiteList, but for the "offline" display status, which is the blacklist's
     * signature; it also returns null when there is no service or no non-empty list.
     */
    public StatusList getBlackList(CommunityInternal community) {
        StatusList blackList = null;        
        IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);
        if (privacyService == null) {
            return blackList;
        }        
        StatusList[] statusLists = privacyService.getByDisplayAndTriggerStatus(
                "offline", "dontcare");
        
        for (int i = 0; i < statusLists.length; i++) {
            Person[] persons = statusLists[i].getPersonsArray();
            if (persons.length > 0) {
                if (blackList == null) {
                    blackList = statusLists[i];
                }     
                blackList.addPersons(persons);                        
            }            
        }        
        return blackList;
    }
    
    /**
     * Walks every community and merges the blacklists of all of them into one object, skipping
     * communities without a privacy service. For example, community c1 returns an empty list and
     * list L2 holding a and b with id "x", and c2 returns list L3 holding c with id "y". The
     * result is the L2 object with c added, carrying data c1 to "x" and c2 to "y". The result is
     * null if no community has a non-empty list.
     */
    public StatusList getCombinedBlackList() {
        StatusList combinedBlackList = null;
        Collection communities = CommunityUtil.getAllCommunities();
        for (Iterator it = communities.iterator(); it.hasNext();) {
            CommunityInternal community = (CommunityInternal) it.next();
            IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);	        
            if (privacyService != null) {		            
		        StatusList[] statusLists = privacyService.getByDisplayAndTriggerStatus(
	                    "offline", "dontcare");
		        
		        for (int i = 0; i < statusLists.length; i++) {
		            Person[] persons = statusLists[i].getPersonsArray();
		            if (persons.length > 0) {
		                if (combinedBlackList == null) {
		                    combinedBlackList = statusLists[i];
		                }     
		                combinedBlackList.addPersons(persons);
		                // Maps the community id to the id of the list that came from that
		                // community. PrivacyPrefs later reads this mapping to rebuild a single
		                // community's list with its server id.
		                combinedBlackList.setData(community.getId(), statusLists[i].getId());
		            }            
		        }        
		    }
        }
        return combinedBlackList;
    }

    /**
     * Whitelist counterpart of getCombinedBlackList, using the "dontcare"/"dontcare" pair and the
     * same per-community id mapping.
     */
    public StatusList getCombinedWhiteList() {
        StatusList combinedWhiteList = null;
        Collection communities = CommunityUtil.getAllCommunities();
        for (Iterator it = communities.iterator(); it.hasNext();) {
            CommunityInternal community = (CommunityInternal) it.next();
            IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);
            
            if (privacyService != null) {
		        StatusList[] statusLists = privacyService.getByDisplayAndTriggerStatus(
	                    "dontcare", "dontcare");
		        
		        for (int i = 0; i < statusLists.length; i++) {
		            Person[] persons = statusLists[i].getPersonsArray();
		            if (persons.length > 0) {
		                if (combinedWhiteList == null) {
		                    combinedWhiteList = statusLists[i];
		                }     
		                combinedWhiteList.addPersons(persons);
		                combinedWhiteList.setData(community.getId(), statusLists[i].getId());		                		                
		            }            
		        }
            }
        }
        return combinedWhiteList;
    }
    
    /**
     * Selective status counterpart of the combined getters, matching lists shown as "active" and
     * triggered by "busy".
     */
    public StatusList getCombinedSelectiveStatusList() {
        StatusList combinedSelectiveList = null;
	    Collection communities = CommunityUtil.getAllCommunities();	    
        for (Iterator it = communities.iterator(); it.hasNext();) {
            CommunityInternal community = (CommunityInternal) it.next();
            IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);	        
            if (privacyService != null) {		            
		        StatusList[] ssLists = privacyService.getByDisplayAndTriggerStatus(
	                    "active", "busy");
		        
		        for (int i = 0; i < ssLists.length; i++) {
		            Person[] persons = ssLists[i].getPersonsArray();
		            if (persons.length > 0) {
		                if (combinedSelectiveList == null) {
		                    combinedSelectiveList = ssLists[i];
		                }     
		                combinedSelectiveList.addPersons(persons);
		                combinedSelectiveList.setData(community.getId(), ssLists[i].getId());		                		                
		            }            
		        }        
		    }
        }    
        return combinedSelectiveList;
    }    
    
    /**
     * The new list is persistent and overrides privacy. It carries no id and no persons; the
     * caller fills it before sending it to a service.
     */
    public StatusList createNewWhiteList() {
        StatusList newWhiteList = new StatusList();
        newWhiteList.setIsPersistent(true);
        newWhiteList.setOverridePrivacy(true);
        newWhiteList.setTriggerStatus("dontcare");
        newWhiteList.setUserDisplayStatus("dontcare");		     
        return newWhiteList;
    }
    
    /**
     * Blacklist factory; it differs from the whitelist factory only in the "offline" display
     * status.
     */
    public StatusList createNewBlackList() {
        StatusList newBlackList = new StatusList();
        newBlackList.setIsPersistent(true);
        newBlackList.setOverridePrivacy(true);        
        newBlackList.setTriggerStatus("dontcare");
        newBlackList.setUserDisplayStatus("offline");		        
        return newBlackList;
    }    
    
    /**
     * Looks the community's service up on each call and passes the given list through unchanged.
     */
    public void updateSelectiveStatusList(StatusList statusList, CommunityInternal community) {
        IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);
        privacyService.updateSelectiveStatusList(statusList);
    }
    
    /**
     * Stops at the first list that contains the person; an empty array yields false.
     */
    public boolean containPerson(StatusList[] statusLists, Person p) {
        boolean foundPerson = false;
        for (int i = 0; i < statusLists.length; i++){
            if (statusLists[i].contains(p)) {
                foundPerson = true;
                break;
            }
        }
        return foundPerson;
    }
}
