/*
 * Singleton storage manager that owns the current PrivacyPrefs and pushes them to a community's
 * privacy service. saveData adopts the given prefs and picks the target community from the prefs
 * filter, or else the default community. It then sends the privacy list and each of the selective,
 * white and black lists in turn. Each of those lists is updated when it has entries, created when
 * no server id is known for that community, and removed when it has been emptied. Ids recorded or
 * removed on the combined lists keep later saves aware of which lists already exist per community.
 * The storage result callbacks do nothing.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageMgr;

public class PrivacyStorageMgr extends StorageMgr {

    /**
     * Created eagerly; the private constructor means this is the only instance.
     */
    private static PrivacyStorageMgr manager = new PrivacyStorageMgr();

   /** information about user's privacy preferences */
    private PrivacyPrefs prefs;    
    

    public PrivacyPrefs getPrivacyPrefs() {
        return prefs;
    }
    

    private PrivacyStorageMgr() {
        this.prefs = new PrivacyPrefs();    
    }
    
    public static PrivacyStorageMgr getInstance() {
        return manager;
    }
    
    /**
     * Both storage callbacks ignore their results, so this manager reacts to no retrieval or
     * storage job.
     */
    protected void handleRetrievalJobResults(RetrievalJob result) {}
    protected void handleStorageJobResults(StorageJob result) {}

    /**
     * Discards all in-memory preferences, including any filter and recorded list ids.
     */
    public void resetPrivacyPrefs() {
        this.prefs = new PrivacyPrefs();
    }
    
    /**
     * The given prefs replace the held ones before anything is sent, so they stay current even if
     * no service is found.
     */
    public void saveData(PrivacyPrefs prefs) {
            
        this.prefs = prefs;
        CommunityInternal community = null;        
        if (this.prefs.hasFilter()) {            
            community = CommunityUtil.getCommunity(this.prefs.getFilter());
        } else {
            community = CommunityUtil.getDefaultCommunity();
            // Pins the filter to the default community so the getFiltered calls below return that
            // community's lists instead of null.
            this.prefs.setFilter(community.getId());
        }
        
        IPrivacyService privacyService = PrivacyServiceUtil.getPrivacyService(community);
        // Without a privacy service nothing is sent, and the filter set above remains on the
        // prefs.
        if (privacyService == null) {
            return;
        }
            
        PrivacyList privacyList = getPrivacyList(this.prefs);
        privacyService.changePrivacyList(privacyList);
        
        saveDndList(community.getId(), privacyService);
        
        saveWhiteList(community.getId(), privacyService);
        
        saveBlackList(community.getId(), privacyService);                                             
    }
    
    /**
     * For example, if the filtered list holds two persons and the combined list has no id for this
     * community, a new "active"/"busy" list is built and sent. The id it carries is then recorded
     * under the community id. If the filtered list is empty but has an id, the server list is
     * removed and the record is dropped; an empty list without an id does nothing.
     */
    private void saveDndList(String communityId, IPrivacyService privacyService) {
        StatusList filteredDndList = prefs.getFilteredSelectiveStatusList();
        if (filteredDndList.size() > 0) {                
            // either modify existing status list or create a new one
            if (filteredDndList.getId() == null) {
                filteredDndList = createNewSelectiveStatusList(prefs);
            }                
            privacyService.updateSelectiveStatusList(filteredDndList);
            prefs.getCombinedSelectiveStatusList().setData(communityId, filteredDndList.getId());
        } else if (filteredDndList.getId() != null) {
            // Removal is by the list's display and trigger statuses, not by its id, so any server
            // list with the same status pair in that community is targeted.
            privacyService.removeByDisplayAndTriggerStatus(filteredDndList.getUserDisplayStatus(), filteredDndList.getTriggerStatus());
            prefs.getCombinedSelectiveStatusList().removeData(communityId);
        }
    }
    
    private void saveWhiteList(String communityId, IPrivacyService privacyService) {
        StatusList filteredWhiteList = prefs.getFilteredWhiteList();
        if (filteredWhiteList.size() > 0) {
            // either modify existing whitelist or create a new one
            if (filteredWhiteList.getId() == null) {
                filteredWhiteList = createNewWhiteList(this.prefs);
            }                
            privacyService.updateSelectiveStatusList(filteredWhiteList);
            prefs.getCombinedWhiteList().setData(communityId, filteredWhiteList.getId());
        } else if (filteredWhiteList.getId() != null) {                    
            privacyService.removeByDisplayAndTriggerStatus(filteredWhiteList.getUserDisplayStatus(), filteredWhiteList.getTriggerStatus());
            prefs.getCombinedWhiteList().removeData(communityId);
        }
    }
    
    private void saveBlackList(String communityId, IPrivacyService privacyService) {
        StatusList filteredBlackList = prefs.getFilteredBlackList();
        if (filteredBlackList.size() > 0) {
            // either modify existing blacklist or create a new one
            if (filteredBlackList.getId() == null) {
                filteredBlackList = createNewBlackList(this.prefs);
            }                
            privacyService.updateSelectiveStatusList(filteredBlackList);
            prefs.getCombinedBlackList().setData(communityId, filteredBlackList.getId());
        } else if (filteredBlackList.getId() != null) {
            privacyService.removeByDisplayAndTriggerStatus(
                filteredBlackList.getUserDisplayStatus(), filteredBlackList.getTriggerStatus());
            prefs.getCombinedBlackList().removeData(communityId);
        }
    }
        
    /**
     * The new list does not override privacy, unlike the white and black list factories. It is
     * filled from getSelectiveStatusListAsArray, which already applies the prefs filter.
     */
    private StatusList createNewSelectiveStatusList(PrivacyPrefs prefs) {
        StatusList newSelectiveStatusList = new StatusList();
        newSelectiveStatusList.setIsPersistent(true);
        newSelectiveStatusList.setOverridePrivacy(false);
        newSelectiveStatusList.setTriggerStatus("busy");
        newSelectiveStatusList.setUserDisplayStatus("active");        
        Object[] array = prefs.getSelectiveStatusListAsArray();        
        for (int i = 0; i < array.length; i++) {
            if (array[i] instanceof Person) {
                newSelectiveStatusList.addPerson((Person) array[i]);
            } else if (array[i] instanceof Group) {
                newSelectiveStatusList.addGroup((Group) array[i]);
            }
        }    
        return newSelectiveStatusList;
    }
    
    /**
     * Filled from getWhiteListPersons, which applies the prefs filter, so only this community's
     * persons are sent.
     */
    private StatusList createNewWhiteList(PrivacyPrefs prefs) {
        StatusList newWhiteList = PrivacyHelper.getInstance().createNewWhiteList();
        Person [] persons = prefs.getWhiteListPersons();
        newWhiteList.addPersons(persons);
        return newWhiteList;        
    }    
    
    private StatusList createNewBlackList(PrivacyPrefs prefs) {
        StatusList newBlackList = PrivacyHelper.getInstance().createNewBlackList();
        Person [] persons = prefs.getBlackListPersons();
        newBlackList.addPersons(persons);
        return newBlackList;        
    }    
    
    /**
     * Converts the privacy type into the list's flag, true only for EXCLUSIVE, and copies in the
     * filtered persons and groups.
     */
    private PrivacyList getPrivacyList(PrivacyPrefs prefs) {
        boolean enabled = (PrivacyPrefs.EXCLUSIVE == prefs.getPrivacyType());
        PrivacyList result = new PrivacyList(enabled);
        Object [] privacyListArray = prefs.getPrivacyList();        
        for (int i = 0; i < privacyListArray.length; i++) {
            if (privacyListArray[i] instanceof Person) {
                result.addPerson((Person) privacyListArray[i]);    
            } else if (privacyListArray[i] instanceof Group) {
                result.addGroup((Group) privacyListArray[i]);    
            }
        }            
        return result;
    }
    
}
