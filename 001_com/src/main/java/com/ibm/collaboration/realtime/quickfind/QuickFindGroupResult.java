package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupContentLookupJob;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Wrapper class to represent data associated with a specific Group search result
 */
public class QuickFindGroupResult extends QuickFindResult {
	
	/**
	 * Creates a wrapper class to represent data associated with a specific Group search result
	 * @param group
	 */
	public QuickFindGroupResult(Group group){
		// The group name goes to the base constructor, and the group is kept as data for
		// performDefaultAction.
		super(group.getName());
		setData(group);
	}
	
	/**
	 * If this is a private group, creates an n-way chat and invites the members of the group
	 * to the conversation.
	 * 
	 * If this is a public group whose members are already known, invites them to an n-way chat;
	 * otherwise schedules a job that looks up the contents of the group.
	 */
	@Override
	public void performDefaultAction() {
		if (getData() instanceof Group) {
			Group group = (Group) getData();
			if (GroupUtil.isPrivateGroup(group)) {
				PeopleUtil.getPeopleService().createNwayInvite(group.getPersons()); 
			} else if (GroupUtil.isPublicGroup(group)) { 
				PublicGroup pgroup = (PublicGroup) group;
				Person [] persons = pgroup.getPersons();
				// A null or empty member list means the members are not known yet, so a lookup job
				// is scheduled instead of inviting nobody.
				if (persons == null || persons.length == 0) {
					// have to go look up who is in the group
					GroupContentLookupJob job = new GroupContentLookupJob(1, pgroup);
			        // This is a system job, so it stays out of progress views, and it has
			        // interactive priority, so it runs ahead of longer jobs.
			        job.setSystem(true);
					job.setPriority(Job.INTERACTIVE);
			        job.schedule();
				} else {
					// the group members are already known
		        	PeopleUtil.getPeopleService().createNwayInvite(persons);
				}
			}
		}
	}
}
