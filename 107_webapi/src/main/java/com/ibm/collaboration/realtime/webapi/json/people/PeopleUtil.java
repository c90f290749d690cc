package com.ibm.collaboration.realtime.webapi.json.people;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.webapi.Activator;
import com.ibm.collaboration.realtime.webapi.json.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.webapi.util.UserNameResolver;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A utility class for managing users
 */
public class PeopleUtil
{

	private static final Logger logger =	Logger.getLogger(PeopleUtil.class.getName());

	/**
	 * Only static helpers live here, so the class is never instantiated.
	 */
	private PeopleUtil()
	{}

	/**
	 * Obtains the local user.
	 *
	 * @return the local user
	 * @throws ServiceException
	 */
	public static Person getLocalPerson() throws ServiceException
	{
		com.ibm.collaboration.realtime.people.Person p = null;

		CommunityService communityMgr = (CommunityService) ServiceHub
				.getService(CommunityService.SERVICE_TYPE);

		// A missing default community is an error and throws below, but a community with no user
		// id returns null instead.
		Community community = communityMgr.getDefaultCommunity();
		if (community != null)
		{
			String localUserId = community.getUserId();
			if (logger.isLoggable(Level.FINEST))
			{
				logger.finest("Local user id = " + localUserId);
			}

			if (localUserId != null)
			{
				PeopleService peopleSvc = (PeopleService) ServiceHub
						.getService(PeopleService.SERVICE_TYPE);
				// Returns the underlying person unwrapped. The rules for a missing community or
				// user id match getLocalPerson.
				p = peopleSvc.getPerson(localUserId, community.getId(), false);
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Local user found");
				}
				// Built without a lookup id, so the "username" field of this person's JSON is
				// null, unlike persons returned by findPerson.
				return p == null ? null : new PersonImpl(p);
			}
			//------------------------------------------------------------------	
			// If no user id return null
			//------------------------------------------------------------------	
			return null;
		}

		throw new ServiceException("Unable to find default community");

	}

	/**
	 * Obtains the local RTC ST user.
	 *
	 * @return the local RTC ST user
	 * @throws ServiceException
	 */
	public static com.ibm.collaboration.realtime.people.Person getLocalSTPerson() throws ServiceException
	{
		CommunityService communityMgr = (CommunityService) ServiceHub
				.getService(CommunityService.SERVICE_TYPE);

		Community community = communityMgr.getDefaultCommunity();
		if (community != null)
		{
			String localUserId = community.getUserId();
			if (logger.isLoggable(Level.FINEST))
			{
				logger.finest("Local user id = " + localUserId);
			}

			if (localUserId != null)
			{
				PeopleService peopleSvc = (PeopleService) ServiceHub
						.getService(PeopleService.SERVICE_TYPE);
				// May return null when the people service has no entry for the local user.
				return peopleSvc.getPerson(localUserId, community.getId(), false);
				
			}
			//------------------------------------------------------------------	
			// If no user id return null
			//------------------------------------------------------------------	
			return null;
		}

		throw new ServiceException("Unable to find default community");

	}

	/**
	 * Obtains the user for the provided id.
	 *
	 * @param personId	the id of the user to resolve
	 * @return			the user, if found, or null
	 * @throws ServiceException
	 */
	public static Person findPerson(String personId) throws ServiceException
	{
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "findPerson(personId)", personId );
		}		
		// Resolution always waits here, the same as findSTPerson(personId, true).
		com.ibm.collaboration.realtime.people.Person p = findSTPerson(personId);
		// Passes the caller's id along so the JSON "username" holds the id that was asked for, not
		// the resolved id.
		return p == null ? null : new PersonImpl(p, personId);
	}

	/**
	 * Obtains the user for the provided id.
	 *
	 * @param personId		the id of the user to resolve
	 * @param waitForStatus	true to wait while status settles
	 * @return				the user, if found, or null
	 * @throws ServiceException
	 */
	public static Person findPerson(String personId, boolean waitForStatus) throws ServiceException
	{
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "findPerson(personId, wait)", new Object[] { personId, new Boolean(waitForStatus) } );
		}		
		com.ibm.collaboration.realtime.people.Person p = findSTPerson(personId, waitForStatus);
		return p == null ? null : new PersonImpl(p, personId);
	}
	
	/**
	 * Obtains the user for the provided id.
	 *
	 * @param personId	the id of the user to resolve
	 * @return			the RTC ST user, if found, or null
	 * @throws ServiceException
	 */
	public static com.ibm.collaboration.realtime.people.Person findSTPerson(String personId) throws ServiceException
	{
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "findSTPerson(personId)", personId );
		}		
		LiveName p = UserNameResolver.getLiveName(personId, CommunityUtil.getDefaultCommunity(), true );
		// A null result passes through the cast. A LiveName that is not a people Person throws
		// ClassCastException.
		return (com.ibm.collaboration.realtime.people.Person) p;
	}

	/**
	 * Obtains the users for the provided ids.
	 *
	 * @param personId	the ids of the users to resolve
	 * @param wait		true to wait while status settles
	 * @return			the RTC ST users found, or null if none was found
	 * @throws ServiceException
	 */
	public static com.ibm.collaboration.realtime.people.Person[] findSTPersons(String[] personId, boolean wait) throws ServiceException
	{
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "findSTPersons(personId)", personId );
		}
		// The list is created only when the first id resolves. With no match, or with an empty
		// array, the method returns null rather than an empty array. Unresolved ids are dropped,
		// so result positions need not match input positions.
		ArrayList  list = null;		
		for(int i=0;i<personId.length;i++) {
			// The default community is looked up again for every id.
			LiveName p = UserNameResolver.getLiveName(personId[i], CommunityUtil.getDefaultCommunity(), wait );
			if ( p != null ) {
				if  ( list == null ) {
					list = new ArrayList();
				}
				list.add((com.ibm.collaboration.realtime.people.Person) p);
			}
		}
		if ( list == null ) 
			return null;
		
		return (com.ibm.collaboration.realtime.people.Person[]) list.toArray(new com.ibm.collaboration.realtime.people.Person[list.size()]);
	}

	/**
	 * Obtains the user for the provided id.
	 *
	 * @param personId		the id of the user to resolve
	 * @param waitForStatus	true to wait while status settles
	 * @return				the RTC ST user, if found, or null
	 * @throws ServiceException
	 */
	public static com.ibm.collaboration.realtime.people.Person findSTPerson(String personId, boolean waitForStatus) throws ServiceException
	{
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "findPerson(personId)", personId );
		}		
		LiveName p = UserNameResolver.getLiveName(personId, CommunityUtil.getDefaultCommunity(), waitForStatus );
		return (com.ibm.collaboration.realtime.people.Person) p;
	}
	
	
	/**
	 * Starts a conversation with the user specified by id.
	 *
	 * @param personId	the id of the user to whom to start a conversation
	 * @throws ServiceException
	 */
	public static void startConversation(String personId) throws ServiceException
	{
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "startConversation(personId)", personId );
		}		
		// Waits for status so the person is resolved before a conversation starts. An unknown id
		// throws rather than returning quietly.
		com.ibm.collaboration.realtime.people.Person p = findSTPerson(personId, true);			
		if (p != null)
		{
			// The id is recorded only after the person resolves, and before the conversation is
			// created.
			Activator.getDefault().addID(personId); 
			startConversation(p);
		}
		else
		{
			throw new ServiceException("Unable to find person with id = "
					+ personId);
		}
	}

	/**
	 * Starts a conversation with the provided user.
	 *
	 * @param person		the user to whom to start a conversation
	 * @throws ServiceException
	 */
	public static void startConversation(com.ibm.collaboration.realtime.people.Person person) throws ServiceException { 
			
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "startConversation(person)", person != null ? person.getId() : null );
		}		
		
		// A null person is ignored without error.
		if (person != null)
		{
			PeopleService peopleSvc = null;
			peopleSvc = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
			if (logger.isLoggable(Level.FINEST))
			{
				logger.finest("PeopleService found..about to create conversation.");
			}
			peopleSvc.createConversation(person);
		}
	}


	/**
	 * Starts a conversation with the specified list of users.
	 *
	 * @param persons		the users to whom to start a conversation
	 * @throws ServiceException
	 */
	public static void startConversation(String[] persons) throws ServiceException
	{ 
		ArrayList list = new ArrayList();
		// Unresolved ids are skipped silently. Unlike the single-id overload, nothing is recorded
		// with the Activator and no exception is thrown.
		for(int i=0;i<persons.length;i++) {
			com.ibm.collaboration.realtime.people.Person p = findSTPerson(persons[i], true);
			if ( p != null ) {
				list.add(p);
			}	
		}
		// When no id resolves, no invite is made at all. Even a single resolved id goes through
		// the n-way invite path, not createConversation.
		if (!(list.isEmpty()))
		{
			startConversation((com.ibm.collaboration.realtime.people.Person []) list.toArray(new 
					com.ibm.collaboration.realtime.people.Person[list.size()]));
		}
		list.clear();
		list = null;
	}
	
	/**
	 * Starts a conversation with the specified list of users.
	 *
	 * @param persons		the users to whom to start a conversation
	 * @throws ServiceException
	 */	
	public static void startConversation(  com.ibm.collaboration.realtime.people.Person[] persons) throws ServiceException { 
			
		if (logger.isLoggable(Level.FINER) ) {
			logger.entering(PeopleUtil.class.getName(), "startConversation(person[])");
		}		
		
		PeopleService peopleSvc = null;
		peopleSvc = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
		if (logger.isLoggable(Level.FINEST))
		{
			logger.finest("PeopleService found..about to create conversation.");
		}
		// The array is passed on as given, with no null or empty check here.
		peopleSvc.createNwayInvite(persons);
	}
}
