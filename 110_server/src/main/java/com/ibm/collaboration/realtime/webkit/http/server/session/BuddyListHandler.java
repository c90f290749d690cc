/*
 * Answers GET requests for the current user's buddy list or for a single group by placing the
 * result or an error on the session's message queue, not by writing the HTTP response. Answers
 * already held in memory are queued at once. Otherwise the handler starts an asynchronous fetch
 * from the buddy list service or a group content lookup, with itself as listener, and the
 * callbacks queue the outcome later. Groups come from the session's group cache by id, and a
 * public group is filled with members once and then marked loaded.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.BuddyListCommand;
import com.ibm.collaboration.realtime.webkit.commands.GroupCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.GroupContentLookup;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.GroupInfo;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.GroupLookupListener;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.LookupService;
import com.ibm.collaboration.realtime.webkit.http.servlets.ServletUtil;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.people.BuddyList;
import com.ibm.collaboration.realtime.webkit.people.Group;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.people.PrivateGroup;
import com.ibm.collaboration.realtime.webkit.server.people.PublicGroupImpl;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The handler also acts as listener for the asynchronous buddy list and group lookups it starts,
 * so their results are queued against this handler's session.
 */
public class BuddyListHandler extends com.ibm.collaboration.realtime.webkit.http.session.BuddyListHandler implements BuddyListListener, GroupLookupListener
{
	private final static Logger logger = Logger.getLogger(BuddyListHandler.class.getName());
	
	public BuddyListHandler()
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(BuddyListHandler.class.getName(), "BuddyListHandler()");
		if(logger.isLoggable(Level.FINER))
			logger.exiting(BuddyListHandler.class.getName(), "BuddyListHandler()");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(BuddyListHandler.class.getName(), "doGet(request, response) User = " + session.getLocalPerson());
		
		String [] pathTokens = ServletUtil.getPathTokens(request);
		
		//Has a group Id been specified?
		if(pathTokens.length >= 2  && !pathTokens[1].equals(""))
		{
			String groupId = "";
			
			// Tokens from index 1 on are joined with slashes to rebuild the group id, so an id
			// containing slashes survives being split into path tokens; for example, tokens {x,
			// "team", "dev"} give "team/dev".
			for(int i = 1; i < pathTokens.length; i++)
			{
				if(i == pathTokens.length - 1)
					groupId += pathTokens[i];
				else
					groupId += pathTokens[i] + "/";
			}
			
			// An id not found in the cache is queued as an error against a group command for that
			// id.
			Group g = session.getGroupCache().getGroup(groupId);
			
			if(g != null)
			{
				// Private groups and already loaded public groups are queued at once, while an
				// unloaded public group is loaded first and queued by the lookup callback; a group
				// of any other kind queues nothing.
				if(g instanceof PrivateGroup || (g instanceof PublicGroupImpl && ((PublicGroupImpl)g).isLoaded()))
					session.getQueue().insertMessage("group", g);
				
				else if(g instanceof PublicGroupImpl)
					loadPublicGroup((PublicGroupImpl)g);
			}
			else
				session.getQueue().insertError(new GroupCommand(groupId), new SametimeError("Unable to resolve group with id = " + groupId));
		}
		else
		{
			if(logger.isLoggable(Level.INFO))
				logger.info("Buddy List requested for user = " + session.getLocalPerson());
			
			BuddyListService blService = (BuddyListService)SessionUtil.getSametimeService("buddyList", session);
			
			// A recorded service error takes precedence; otherwise a list not yet retrieved is
			// requested with this handler as listener, and a retrieved list is queued in its JSON
			// form.
			if(blService.getError() != null)
				session.getQueue().insertError(new BuddyListCommand(), blService.getError());
			else
			{
				if(blService.getBuddyList() == null)
					blService.getBuddyList(this);
				else
					session.getQueue().insertMessage("buddyList", blService.getBuddyList().getJSONObject());
			}
		}
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(BuddyListHandler.class.getName(), "doGet(request, response) User = " + session.getLocalPerson());
	}
	
	/**
	 * POST does nothing and queues no message.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, UnsupportedMethodException {}

	/**
	 * Called by the buddy list service when an asynchronous retrieval fails; the error is queued
	 * against a buddy list command.
	 */
	public void buddyListRetrieveFailed(SametimeError error)
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(BuddyListHandler.class.getName(), "buddyListRetrieveFailed(error) User = " + session.getLocalPerson(), error);
		
		SametimeCommand cmd = new BuddyListCommand();
		session.getQueue().insertError(cmd, error);
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(BuddyListHandler.class.getName(), "buddyListRetrieveFailed(error) User = " + session.getLocalPerson(), error);
	}

	/**
	 * Called when the asynchronous retrieval completes; the list object itself is queued.
	 */
	public void buddyListRetrieved(BuddyList bl)
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(BuddyListHandler.class.getName(), "buddyListRetrieved(bl) User = " + session.getLocalPerson(), bl);
		
		session.getQueue().insertMessage("buddyList", bl);
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(BuddyListHandler.class.getName(), "buddyListRetrieved(bl) User = " + session.getLocalPerson(), bl);
	}
	
	/**
	 * Starts an asynchronous member query for the group's public id; the reply comes back through
	 * handleGroupContentLookupEvent on this handler.
	 */
	private void loadPublicGroup(PublicGroupImpl publicGroup)
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(BuddyListHandler.class.getName(), "loadPublicGroup(publicGroup)", publicGroup);
		LookupService lookup = (LookupService)SessionUtil.getSametimeService("lookup", session);
		
		GroupContentLookup groupContentLookup = lookup.createGroupContentLookup();
		groupContentLookup.addGroupLookupListener(this);
		groupContentLookup.queryGroupContent(publicGroup.getPublicGroupId());
		if(logger.isLoggable(Level.FINER))
			logger.exiting(BuddyListHandler.class.getName(), "loadPublicGroup(publicGroup)", publicGroup);	
	}

	public void handleGroupContentLookupEvent(GroupContentLookupEvent event)
	{
		if(logger.isLoggable(Level.FINER))
			logger.entering(BuddyListHandler.class.getName(), "handleGroupContentLookupEvent(event)", event.getType());
		
		// Type 2 is treated as a successful lookup that carries the group's info; any other type
		// is queued as a load error for the event's group id.
		if(event.getType() == 2)
		{
			GroupInfo groupInfo = event.getGroupInfo();
			// The cache entry for the looked-up id is cast to PublicGroupImpl, the kind of group
			// that loadPublicGroup queries.
			PublicGroupImpl publicGroup = (PublicGroupImpl)session.getGroupCache().getGroup(groupInfo.getId());
			
			// Members are added only if the group is not yet loaded, so two overlapping lookups of
			// the same group do not add its members twice; the group is queued either way.
			if(!publicGroup.isLoaded())
			{
				Person[] members = groupInfo.getMembers();
				for(int i = 0; i < members.length; i++)
					publicGroup.addPerson(members[i]);
				
				publicGroup.setLoaded(true);
			}
			
			session.getQueue().insertMessage("group", publicGroup);
		}
		else
			session.getQueue().insertError(new GroupCommand(event.getGroupId()), new SametimeError("Unable to load group with id = " + event.getGroupId()));
		
		if(logger.isLoggable(Level.FINER))
			logger.exiting(BuddyListHandler.class.getName(), "handleGroupContentLookupEvent(event)", event.getType());	
	}
}
