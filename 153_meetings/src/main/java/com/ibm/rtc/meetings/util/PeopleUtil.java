/*
 * Turns a user id into a LiveName and a display name. A person found in a community directory is
 * used first, but only if it carries directory info. Otherwise the code falls back to the
 * live-name service, asking a cached resolver to resolve the id and then reading the resolved name
 * from the service. getUserDisplayname falls back from display name, to name, to the raw id.
 */
package com.ibm.rtc.meetings.util;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeopleUtil {

	private static final Logger logger = Logger.getLogger(PeopleUtil.class.getName());

	/**
	 * Filled lazily by getLiveNameResolver and shared by every caller; it stays null while the
	 * service lookup fails, so each later call tries the lookup again.
	 */
	private static LiveNameResolver resolver = null;

	/**
	 * Returns null whenever no resolver can be obtained, because the two-argument lookup is then
	 * skipped entirely, including its community search; a null community id searches every
	 * community.
	 */
	public static LiveName getLiveName(String id) {		
		LiveName liveName = null;
		if(getLiveNameResolver() != null) {
			liveName = getLiveName(id, null);
		}
		return liveName;
	}

	/**
	 * The resolver is fetched from the service hub only once it succeeds; after that the cached
	 * instance is returned without touching the service.
	 */
	public static LiveNameResolver getLiveNameResolver() {

		if(resolver == null) {
			LiveNameService resolverService = null;
			try {
				// A ServiceException is logged at INFO and leaves resolverService null, so the
				// cache stays empty and null is returned.
				resolverService = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			} catch(ServiceException e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
			}
			
			// Create the livename resolver with the resolver Service
			if (resolverService != null) {
				resolver  = resolverService.getLiveNameResolver();
				// Set once, on the shared resolver, at the moment it is first cached.
				resolver.setRebroadcastStatus(true);
			}
		}
		return resolver;	
	}

	/**
	 * Example: a live name with no display name and name "jdoe" gives "jdoe"; when no live name is
	 * found the id itself is returned unchanged, but a live name whose two names are both null
	 * gives null.
	 */
	public static String getUserDisplayname(String id) {
		String name = null;
		LiveName liveName = getLiveName(id);
		if (liveName != null) {
			name = liveName.getDisplayName();
			if(name == null) {
				name  = liveName.getName();
			}
		} else {
			name = id;	
		}
		return name;
	}

	/**
	 * A null communityId searches all communities; otherwise only the first community whose id
	 * matches ignoring case is searched.
	 */
	public static LiveName getLiveName(String id, String communityId) {
		Object liveName = null;
		Person csSametimeReplicatedPerson = null;
		if (communityId == null){
			csSametimeReplicatedPerson = lookForPersonInAllCommunities(id);
		}else {
			csSametimeReplicatedPerson = findPersonInSametimeCommunity(id,communityId);
		}
		// A community person counts only when it has directory info; a person without it drops
		// through to the resolver path as if none were found.
		if (csSametimeReplicatedPerson != null && csSametimeReplicatedPerson.getDirectoryInfo() != null){
			liveName = csSametimeReplicatedPerson;
		}else if (getLiveNameResolver() != null) {
			// Resolution is requested first, and then the service is asked for whatever it holds
			// for the id; a ServiceException here is logged at INFO and the result stays null.
			getLiveNameResolver().resolve(id);			
			try {
				LiveName resolvedName = null;
  		     	LiveNameService resolverService = (LiveNameService)ServiceHub.getService(LiveNameService.SERVICE_TYPE);
  		     	liveName = resolverService.getResolvedLiveName(id);			
			} catch (ServiceException e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
			}						
		}
		return (LiveName)liveName;
	}

	/**
	 * Communities are tried in the order getAllCommunities returns them, and the loop stops at the
	 * first one that yields a non-null person.
	 */
	protected static Person lookForPersonInAllCommunities(String stId){
		Person csSametimeReplicatedPerson = null;
		List allCommunities = CommunityUtil.getAllCommunities();
		Iterator iAllCommunities = allCommunities.iterator();
		while (iAllCommunities.hasNext() && csSametimeReplicatedPerson == null){
			CommunityInternal commInt = (CommunityInternal)iAllCommunities.next();
			csSametimeReplicatedPerson = (Person) com.ibm.collaboration.realtime.people.PeopleUtil.findPerson(stId, commInt.getId());
		}
		return csSametimeReplicatedPerson;
	}

	/**
	 * Two steps: find the first community whose id equals stCommunityId ignoring case, then look
	 * the person up in that community; returns null when no community matches.
	 */
	protected static Person findPersonInSametimeCommunity(String stId, String stCommunityId){
		Person csSametimeReplicatedPerson = null;
		List allCommunities = CommunityUtil.getAllCommunities();
		CommunityInternal commInt = null;

		Iterator iAllCommunities = allCommunities.iterator();
		while (iAllCommunities.hasNext() && commInt == null){
			CommunityInternal communityInternal = (CommunityInternal)iAllCommunities.next();			
			if (communityInternal.getId().equalsIgnoreCase(stCommunityId)){
				commInt = communityInternal;
			}
		}
		if (commInt != null){
			csSametimeReplicatedPerson = (Person) com.ibm.collaboration.realtime.people.PeopleUtil.findPerson(stId, commInt.getId());
		}
		return csSametimeReplicatedPerson;
	}
}
