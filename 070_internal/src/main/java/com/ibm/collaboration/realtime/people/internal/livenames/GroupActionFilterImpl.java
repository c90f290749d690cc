/*
 * Decides whether a group action applies by testing a name/value attribute against the selected
 * group and the part context given at construction. Names and values match ignoring case. A target
 * that is not a GroupSelection, or a null name, or a null or blank value, fails every test.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.rcp.realtime.livenames.PartContext;

public class GroupActionFilterImpl implements GroupActionFilter {
	
	private final PartContext partCtx;

	public GroupActionFilterImpl(PartContext partCtx){
		this.partCtx = partCtx;
	}
	
	public boolean testAttribute(Object target, String name, String value) {
		boolean valid = false;
		if(target instanceof GroupSelection){
			if(name!=null // parameter checking
					&& value!=null && value.trim().length()!=0){
				Group group = ((GroupSelection)target).getGroup();
				// ExternalGroup is only checked once the group is known to be public, which makes
				// the cast to PublicGroup hold.
				if("GroupType".equalsIgnoreCase(name)){
					if("PrivateGroup".equalsIgnoreCase(value) && GroupUtil.isPrivateGroup(group)){
						valid = true;
					} else if("PublicGroup".equalsIgnoreCase(value) && GroupUtil.isPublicGroup(group)){
						valid = true;						
					} else if("ExternalGroup".equalsIgnoreCase(value) && GroupUtil.isPublicGroup(group)){
						valid = isExternalGroup((PublicGroup) group);
					}
				} else if("GroupMembers".equalsIgnoreCase(name)){
					// Only the group's direct persons are checked, and the test passes when at
					// least one of them is chattable.
					if("areChattable".equalsIgnoreCase(value)){
						PersonInternal[] persons = PeopleUtil.getChattablePersons(group.getPersons());
						if(persons!=null && persons.length>0){
							valid = true;
						}
					}
				} else if("context".equalsIgnoreCase(name)){
					if(value.equalsIgnoreCase(partCtx.getName())){
						valid = true;
					}
				} else if("notContext".equalsIgnoreCase(name) 
						|| "not in context".equalsIgnoreCase(name)){
					// Negated context test: for a part named list, value LIST fails while value
					// chat passes.
					if(value.equalsIgnoreCase(partCtx.getName())){
						valid = false;
					} else{
						valid = true;
					}
				}
			}
		}

		// Unknown attribute names and unrecognized values reach here as false.
		return valid;
	}
	
	/**
	 * Returns if the given group is a public external group, i.e. a group
	 * belonging to the community on the external messaging host.
	 * 
	 * @param group
	 * @return	The indicator value
	 */
	private boolean isExternalGroup(PublicGroup group){
		boolean ret = false;
		// A community id with no matching community counts as not external; otherwise the host
		// must equal the fixed external host name, ignoring case.
		Community community = CommunityUtil.getCommunity(group.getCommunityId());
		if(community!=null){
			if(community.getHost().equalsIgnoreCase("chat.external.example")){
				ret = true;
			}
		}
		return ret;
	}

}
