/*
 * Rotates the local user's telephony status through available, busy and unknown, one step per run
 * of this background job. Each run finds the local person through the default community's user and
 * community IDs, stores the chosen status in the map shared through TelephonyStatusProvider, and
 * then calls refreshStatus on that person. A TelephonyStatusProvider must already have been
 * constructed, because getInstance returns the most recently created instance.
 */
package com.ibm.collaboration.realtime.sample.status.ext;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class executes a mock-update of the users telephony status.  This is accomplished by a simple rotation of all three statuses.
 */
public class UpdateStatusJob extends Job {
	private static Logger logger = Logger.getLogger(UpdateStatusJob.class.getPackage().getName());
	/**
	 * Number of completed runs; its remainder modulo 3 picks the status, for example 0 gives
	 * available, 4 gives busy and 5 gives unknown.
	 */
	private int count;
	UpdateStatusJob(){
		super("UpdateStatusJob");
	}

	/** 
	 * This updates the local user's telephony status and refreshes their status.
	 */
	@Override
	protected IStatus run(IProgressMonitor m) {
		Person localPerson = getLocalPerson();
		setMockTelephonyStatus(localPerson);
		localPerson.refreshStatus();
		// Incremented only after the status is stored and refreshed, so the first run sets
		// available and the next run moves to the following status.
		count++;
		return Status.OK_STATUS;
	}

	private String setMockTelephonyStatus(Person person){
		String status = null;
		if( count % 3 == 0 ){
			status = TelephonyStatusProvider.TELEPHONY_STATUS_AVAILABLE;
			logger.info("Setting "+person.getDisplayName()+"'s telephony status to " + TelephonyStatusProvider.TELEPHONY_STATUS_AVAILABLE);
		}else if(count % 3 == 1){
			status = TelephonyStatusProvider.TELEPHONY_STATUS_BUSY;
			logger.info("Setting "+person.getDisplayName()+"'s telephony status to " + TelephonyStatusProvider.TELEPHONY_STATUS_BUSY);
		}else if( count % 3 == 2){
			status = TelephonyStatusProvider.TELEPHONY_STATUS_UNKNOWN;
			logger.info("Setting "+person.getDisplayName()+"'s telephony status to " + TelephonyStatusProvider.TELEPHONY_STATUS_UNKNOWN);
		}
		// Keyed by the person's ID, the same kind of key that getStatusImage reads through the
		// live name's ID.
		TelephonyStatusProvider.getInstance().getTeleStatusMap().put(person.getId(), status);
		return status;
	}
	private Person getLocalPerson(){
		String userId = null;
		String userGroupId = null;
		Person p = null;
		
		CommunityService cs = getCommunityService();
		Community c = cs.getDefaultCommunity();
		// Use the user ID to retrieve our local person object from the people service.
		userId = c.getUserId();	
		userGroupId = c.getId();
		PeopleService ps = getPeopleService();
		p = ps.getPerson( userId, userGroupId, false );
		return p;
	}

	private PeopleService  getPeopleService()
	{
		PeopleService ps = null;
		try{
			ps = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);
		}catch (ServiceException x){
			logger.log(Level.WARNING, "Failed to get people service.", x);
		}
		// Null when ServiceHub throws ServiceException; the warning is logged first.
		return ps;
	}

	private CommunityService  getCommunityService()
	{
		CommunityService cs = null;
		try{
			cs = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
		}catch (ServiceException x){
			logger.log(Level.WARNING, "Failed to get community service.", x);
		}
		return cs;

	}
}
