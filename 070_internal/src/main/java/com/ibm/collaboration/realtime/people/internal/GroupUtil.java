/*
 * Static helpers around the group service, which is looked up in the service hub on each call.
 * Most methods pass straight through to that service. The others sort a group by its type string
 * or by the interface it implements, filter the service's full group list for subscribable groups,
 * or convert a group id between its short form and a long form built from a fixed prefix and
 * suffix. getGroupTotalCount sums sizes recursively down a tree of external groups. No state is
 * kept between calls.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.IGroupService;
import com.ibm.collaboration.realtime.people.NestableGroup;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupUtil {
	
	private static final Logger logger = Logger.getLogger(PeopleInternalUtil.class.getPackage().getName());
	
	/**
	 * Prefix and suffix of the long group id form: convertToIBMLongGroupId adds them and
	 * convertIBMLongGroupIdToShort strips them.
	 */
	private static final String IBM_GROUP_STR_TEMPLATE_START = "cn=";
	private static final String IBM_GROUP_STR_TEMPLATE_END = ",ou=memberlist,ou=ibmgroups,o=ibm.com";
	
	/**
	 * A ServiceException is logged at INFO and null is returned instead of thrown. cacheGroup and
	 * watchGroup check for that null, but the one-line pass-throughs below call the result
	 * directly.
	 */
	public static IGroupService getGroupService()
	{
		IGroupService groupSvc = null;
		try
		{
			groupSvc=(IGroupService) ServiceHub.getService(IGroupService.SVC_TYPE);
		}
		catch (ServiceException e)
		{
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_GroupUtil_0 + IGroupService.SVC_TYPE, e);
			}
		}
		return groupSvc;
	}

	public static List<GroupAction> getGroupActions() 
	{
		return getGroupService().getGroupActions();
	}
	
	/**
	 * Unlike its neighbours, this goes to the plugin singleton rather than to the group service.
	 */
	public static GroupAction getGroupAction(String name) 
	{
		return PeoplePlugin.getDefault().getGroupAction(name);
	}

	public static GroupInternal getGroup(String type, String id, String name)
	{
		return getGroupService().getGroup(type, id, name);
	}

	public static GroupInternal getGroup(String type, String id, String name, boolean isBulk)
	{
		return getGroupService().getGroup(type, id, name, isBulk);
	}

	public static GroupInternal getGroup(String type, String id, String name, boolean isBulk, boolean updGrpSize)
	{
		return getGroupService().getGroup(type, id, name, isBulk, updGrpSize);
	}

	public static PrivateGroup getNewPrivateGroup()
	{
		return getGroupService().getNewPrivateGroup();
	}

	public static boolean removeGroup(Group group) 
	{
		return getGroupService().removeGroup(group);
	}
	
	/**
	 * The type checks compare the type string exactly and are case-sensitive; a null group never
	 * matches.
	 */
	public static boolean isPublicGroup(Group group)
	{
		if (group != null)
		{
			return "public".equals(group.getType());
		}
		return false;
	}

	public static boolean isExternalGroup(Group group)
	{
		if (group != null)
		{
			return "external".equals(group.getType());
		}
		return false;
	}

	
	public static boolean isPrivateGroup(Group group)
	{
		if (group != null)
		{
			return "private".equals(group.getType());
		}
		return false;
	}

	/**
	 * These two checks go by the interface the object implements, not by its type string.
	 */
	public static boolean isSubscribableGroup(Group group)
	{
		if (group != null)
		{
			return group instanceof SubscribableGroup;
		}
		return false;
	}

	public static boolean isNestableGroup(Group group)
	{
		if (group != null)
		{
			return group instanceof NestableGroup;
		}
		return false;
	}

	/**
	 * Empty only when there are no persons and no subgroups, with a null array treated as empty.
	 * Subgroups are fetched only if no person was found, and grp must not be null.
	 */
	public static boolean isEmpty(PrivateGroup grp) {
		boolean isEmpty = true;
		Person[] persons=grp.getPersons();
		if (persons != null)
		{
			if (0<persons.length)
			{
				isEmpty=false;
			}
		}
		if (isEmpty)
		{
			Group[] subGroups=grp.getSubGroups();
			if (subGroups != null)
			{
				if (0<subGroups.length)
				{
					isEmpty=false;
				}
			}
		}
		return isEmpty;
	}
	
	/**
	 * Caches first and only then, if asked, watches; a null group or an unavailable service makes
	 * this do nothing.
	 */
	public static void cacheGroup(Group grp, boolean performWatch)
	{
		if (grp == null)
		{
			return;
		}
		IGroupService svc = GroupUtil.getGroupService();
		if (svc != null)
		{
			svc.cacheGroup(grp);
			if (performWatch)
			{
				svc.watch(new Group[] { grp });
			}
		}
	}
	
	public static void watchGroup(Group grp)
	{
		if (grp == null)
		{
			return;
		}
		IGroupService svc = GroupUtil.getGroupService();
		if (svc != null)
		{
			svc.watch(new Group[] { grp });
		}
	}
	
	/**
	 * Returns a new list holding, in the service's order, each group that implements
	 * SubscribableGroup.
	 */
	public static List<SubscribableGroup> getAllSubscribableGroups()
	{
		List<SubscribableGroup> rval = new ArrayList<SubscribableGroup>();
		Group[] allGroups = GroupUtil.getGroupService().getAllGroups();
		for (Group curr : allGroups)
		{
			if (curr instanceof SubscribableGroup)
			{
				rval.add((SubscribableGroup)curr);
			}
		}
		return rval;
	}

	public static List<SubscribableGroup> getSubscribableGroupsByStatus(int status)
	{
		List<SubscribableGroup> rval = new ArrayList<SubscribableGroup>();
		Group[] allGroups = GroupUtil.getGroupService().getAllGroups();
		for (Group curr : allGroups)
		{
			if (curr instanceof SubscribableGroup)
			{
				if (((SubscribableGroup) curr).getSubscriptionStatus() == status) 
				{
					rval.add((SubscribableGroup) curr);
				}
			}
		}
		return rval;
	}
	
	/**
	 * Skips sizes of -1, so sizes 5, -1 and 3 give 8; with no matching groups the result is 0.
	 */
	public static int getSubscribableGroupSizesByStatus(int status)
	{
		int rval = 0;
		List<SubscribableGroup> subGroups=getSubscribableGroupsByStatus(status);
		for (SubscribableGroup sg:subGroups)
		{
	    	int sgSize=sg.getSize();
	    	if (-1 != sgSize)
	    	{
	    		rval += sgSize;
	    	}
		}
		return rval;
	}
	
	/**
	 * equals is called on each group's own community id, so every subscribable group must report a
	 * non-null one.
	 */
	public static List<SubscribableGroup> getSubscribableGroupsByCommunity(String communityId)
	{
		List<SubscribableGroup> rval = new ArrayList<SubscribableGroup>();
		Group[] allGroups = GroupUtil.getGroupService().getAllGroups();
		for (Group curr : allGroups)
		{
			if (curr instanceof SubscribableGroup)
			{
				if (((SubscribableGroup) curr).getCommunityId().equals(communityId)) {
					rval.add((SubscribableGroup) curr);
				}
			}
		}
		return rval;
	}

	/**
	 * An id is wrapped unless it has both the prefix and the suffix, so "abc" becomes prefix +
	 * "abc" + suffix. An id carrying only one of the two parts is wrapped whole. Null or empty
	 * input comes back unchanged.
	 */
	public static String convertToIBMLongGroupId(String groupId)
	{
		String longIBMGroupId = groupId;
		if ((null != groupId) && (!groupId.isEmpty()))
		{
			if (!((groupId.startsWith(IBM_GROUP_STR_TEMPLATE_START)) && (groupId.endsWith(IBM_GROUP_STR_TEMPLATE_END))))
			{
				// Convert from short group name to long group name
				longIBMGroupId = IBM_GROUP_STR_TEMPLATE_START + groupId
						+ IBM_GROUP_STR_TEMPLATE_END;
			}
		}
		return longIBMGroupId;
	}
	
	/**
	 * The short id is the text between the prefix and the first occurrence of the suffix. Null,
	 * empty, or input lacking either part comes back unchanged.
	 */
	public static String convertIBMLongGroupIdToShort(String longIBMGroupId)
	{
		String shortGroupId = longIBMGroupId;
		if ((null != longIBMGroupId) && (!longIBMGroupId.isEmpty()))
		{
			if ((longIBMGroupId.startsWith(IBM_GROUP_STR_TEMPLATE_START)) && (longIBMGroupId.endsWith(IBM_GROUP_STR_TEMPLATE_END)))
			{
				// Convert from long group name to short group name
				shortGroupId = longIBMGroupId.substring(IBM_GROUP_STR_TEMPLATE_START.length(), longIBMGroupId.indexOf(IBM_GROUP_STR_TEMPLATE_END));
			}
		}
		return shortGroupId;
	}

	
	/**
	 * Adds the group's own size, counting -1 as 0, to the totals of each subgroup that is itself
	 * an ExternalGroupImpl; other subgroups add nothing. For example, size 10 with external
	 * subgroups of sizes -1 and 4 gives 14.
	 */
	public static int getGroupTotalCount(ExternalGroupImpl group) {
		int count=0;
		
		count=group.getSize();
		if (count == -1) {
			count=0;
		}
		
		for (Group subGroup : group.getSubGroups()) { 
			if (subGroup instanceof ExternalGroupImpl) {
				// At FINE level each subgroup total is computed once for the log and again for the
				// sum.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "subGroup getGroupTotalCount("+subGroup.getName()+"): "+getGroupTotalCount((ExternalGroupImpl) subGroup) );
				}
				count+=getGroupTotalCount((ExternalGroupImpl)subGroup);
				
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "getGroupTotalCount("+group.getName()+"): "+(count)  );
		}
		return count;
	}
	
}
