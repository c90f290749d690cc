/*
 * Copies a Person's contact id, host, gateway community, external flag and resolved name at
 * construction, together with the time of the lookup.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;

public class CachedPersonData {
	private final String contactId;
	private final String host;
	private final String gwComm;
	private final boolean isExternal;
	private String resolvedName;
	private long lookupTime;
	
	/**
	 * Constructor
	 * @param person
	 * @param lookupTime
	 */
	CachedPersonData(Person person, long lookupTime) {
		this.contactId = person.getContactId();
		// Only the host derived from the community id is kept, not the id itself. People from
		// different communities on the same host therefore look alike here.
		this.host = CommunityUtil.getCommunityHost(person.getCommunityId());
		this.gwComm = person.getGatewayCommunity();
		this.isExternal = person.isExternal();
		// The resolved name is only available from PersonImpl. For any other Person implementation
		// it stays null.
		if(person instanceof PersonImpl){
			this.resolvedName = ((PersonImpl)person).getResolvedName();
		}
		this.lookupTime = lookupTime;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public String getContactId() {
		return this.contactId;
	}
	
	public String getGatewayCommunity() {
		return this.gwComm;
	}
	
	public boolean isExternal() {
		return this.isExternal;
	}
	
	public String getResolvedName() {
		return this.resolvedName;
	}
	public long getLookupTime(){
		return lookupTime;
	}
}
