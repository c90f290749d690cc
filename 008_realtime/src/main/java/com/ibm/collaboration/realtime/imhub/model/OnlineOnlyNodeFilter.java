package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

/**
 * Filter in this <code>PartnerNode</code> if its underlying
 * person is online, has an unknown status or has active alerts.
 */
public class OnlineOnlyNodeFilter implements INodeFilter {

	private static OnlineOnlyNodeFilter filter = new OnlineOnlyNodeFilter();
	
	private OnlineOnlyNodeFilter(){
		//no-op
	}
	
	public static OnlineOnlyNodeFilter getInstance(){
		return filter;
	}
	
	/**
	 * Filter in this <code>PartnerNode</code> if its underlying
	 * person is online, has an unknown status or has active alerts.
	 */
	public boolean accept(final Node node){
		// Non-partner nodes, such as groups, are always accepted.
		boolean offlineWithNoAlerts = true;
		if(node instanceof PartnerNode){
			final PersonInternal person = (PersonInternal)((PartnerNode)node).getPerson();
			final boolean online = PeopleUtil.isOnline(person);
			final boolean statusUnknown = PeopleUtil.isStatusUnknown(person); 
			final boolean containsAlert = PeopleUtil.containsAlerts(person); 
			// A person is rejected only when offline with a known status and no alerts.
			if(!online && !statusUnknown && !containsAlert){
				offlineWithNoAlerts = false;
			}	
		}
		return offlineWithNoAlerts;
	}	
}
