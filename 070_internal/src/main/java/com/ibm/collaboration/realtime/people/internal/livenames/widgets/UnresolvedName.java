/*
 * Holds one lookup name, the ids of the communities where resolving it failed, and a flag that
 * marks the name as ignored.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import java.util.ArrayList;
import java.util.List;

public class UnresolvedName {

	/**The name to lookup*/
	final private String lookupName;
	/**The list of communities where the name can't be resolve*/
	private ArrayList<String> failedCommunityIds;
	/**this name is ignored by now.*/
	private boolean isIgnored = false;
	
	public UnresolvedName(String lookupName) {
		this.lookupName = lookupName;
	}
	
	public String getLookupName() {
		return lookupName;
	}
	
	/**
	 * Null ids and ids already recorded are skipped, so each id appears at most once; adding "a"
	 * twice leaves one entry.
	 */
	public void addFailedCommunity(String communityId) {
		if(communityId != null && !containsFailedCommunity(communityId)) {
			getFailedCommunityIds().add(communityId);
		}
	}
	
	public boolean containsFailedCommunity(String communityId) {
		return getFailedCommunityIds().contains(communityId);
	}
	
	/**
	 * The list is created on the first call, so this never returns null, and callers get the live
	 * list that this object holds.
	 */
	public List<String> getFailedCommunityIds() {
		if(failedCommunityIds == null) {
			failedCommunityIds = new ArrayList<String>();
		}
		return failedCommunityIds;
	} 
	
	public boolean isIgnored() {
		return isIgnored;
	}
	
	public void setIsIgnored(boolean isIgnored) {
		this.isIgnored = isIgnored;
	}
	
	public String toString() {
		return lookupName;
	}
}
