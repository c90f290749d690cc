package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

/**
 * Job to retrieve the buddy list string document for a certain community.
 */
class BuddyListRetrievalJob extends RetrievalJob {
    
    // State variables
    private String buddyList;
    
    
    BuddyListRetrievalJob(CommunityInternal community) {
        super(community,"BuddyListRetriever");
    }
    
    /**
     * @return String representing the buddy list associated to the community, only available if 
     * request was successful.
     */
    protected String getBuddyList(){
        return this.buddyList;
    }

    /**
     * Fixed key used together with the "buddylist" item type for this lookup.
     */
    @Override
    protected int getItemKey() {
        return 8193;
    }

    @Override
    protected String getItemType() {
        return "buddylist";
    }

    /**
     * No item is supplied since this job only retrieves.
     */
    protected StorageItem getStorageItem() {
        return null;
    }

    @Override
    protected void handleRetrievalSuccess(StorageServiceEvent e) {
        String sitem = e.getStorageItem().getValueAsUTFString();
        // The raw UTF string is passed through the XML check before it is exposed by
        // getBuddyList().
        String vsitem = verifyRemoteStorageXmlString(sitem);
        this.buddyList = vsitem;
    }

}
