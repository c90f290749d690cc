package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.WatchLimitExceededPersonSorter;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class WatchLimitExceededBuddySorter implements WatchLimitExceededPersonSorter
{
	private static final String PCL_PARTNER_NODE = "com.ibm.collaboration.realtime.imhub.model.PartnerNode";

	private static HashMap<String, String> prioritiesByPropChangeListener = null;
	
	/**
	 * Orders by ascending watch priority, then by the older watch request first. Equal priority
	 * and equal timestamp compare as 0. Both arguments must be PersonImpl, because they are cast
	 * without a check.
	 */
	private static class PersonWatchRequestComparator implements Comparator<Person>
	{
		private static PersonWatchRequestComparator comparator = new PersonWatchRequestComparator();
		
		static PersonWatchRequestComparator getInstance()
		{ return comparator; }
		
		private PersonWatchRequestComparator()
		{}
		
		@Override
		public int compare(Person person1, Person person2)
		{
			int comp = 0;
			PersonImpl p1 = (PersonImpl)person1;
			PersonImpl p2 = (PersonImpl)person2;
			int priority1 = getWatchPriority(p1);
			int priority2 = getWatchPriority(p2);
			if (priority1 < priority2)
				comp = -1;
			else if (priority1 > priority2)
				comp = 1;
			else if (priority1 == priority2)
			{
				/* if the two priorities are the same, sort by the timestamp on the watch request */
				long lastWatchRequest1 = p1.getLastWatchRequest();
				long lastWatchRequest2 = p2.getLastWatchRequest();
				if (lastWatchRequest1 < lastWatchRequest2)
					comp = -1;
				else if (lastWatchRequest1 > lastWatchRequest2)
					comp = 1;
				else if (lastWatchRequest1 == lastWatchRequest2)
					comp = 0;
			}
			return comp;
		}
	}
	
	@Override
	public List<Person> getPersonsToIgnore(String communityURI)
	{
		Person[] persons = PeopleUtil.getPeopleService().getPersonsByCommunity(communityURI);
		List<Person> watchList = new ArrayList<Person>(persons.length);
		for (Person p : persons)
		{
			// Persons that are not PersonImpl are left out of the list, since only PersonImpl exposes
			// the watched flag and can be ordered by the comparator.
			boolean inWatchList = false;
			if (p instanceof PersonImpl)
				inWatchList = ((PersonImpl)p).isWatched();
			if (inWatchList)
				watchList.add(p);
		}
		// Left ascending, so the list starts with the lowest priority and the oldest watch
		// request.
		sortByWatchLimitPriority(watchList, false);
		return watchList;
	}
	
	@Override
	public void sortByWatchLimitPriority(List<Person> buddies)
	{
		sortByWatchLimitPriority(buddies, true);		
	}
			
	private void sortByWatchLimitPriority(List<Person> buddies, boolean reverse)
	{
		/* sort the buddies by ascending watch priority, then by last watch request */
		Collections.sort(buddies, PersonWatchRequestComparator.getInstance());
		/* reverse the ordering to get the highest priority first, most recent request first */
		if (reverse)
			Collections.reverse(buddies);
	}
	
	/**
	 * Built once and cached for the life of the class, so later preference changes are not read.
	 * The value is a comma list of className:priority pairs. For example, "a.B:3,c.D:x" maps a.B
	 * to "3" and c.D to "x".
	 */
	private static HashMap<String, String> getPrioritiesByPropChangeListener()
	{
		if (prioritiesByPropChangeListener == null)
		{
			prioritiesByPropChangeListener = new HashMap<String, String>();
			IPreferencesService prefService = Platform.getPreferencesService();
			String prioritiesStr = prefService.getString("com.ibm.collaboration.realtime.imhub", "properyChangeListenerWatchListPriorities", "", null);
			if (prioritiesStr.length() > 0)
			{
				StringTokenizer st = new StringTokenizer(prioritiesStr, ",");
				while (st.hasMoreTokens())
				{
					String tokenStr = st.nextToken();
					int indexOf = tokenStr.indexOf(':');
					// Tokens with no colon, or with the colon first, are skipped. A repeated class
					// name keeps its last value.
					if(indexOf > 0)
					{
						String propChangeListener = tokenStr.substring(0, indexOf);
						String priority = tokenStr.substring(indexOf + 1);
						prioritiesByPropChangeListener.put(propChangeListener, priority);
					}
				}
			}
		}
		return prioritiesByPropChangeListener;
	}
	
	public static int getWatchPriority(PersonImpl p1)
	{
		int priority = 0;		
		//collect the property change listeners and calculate watch limit priority based on it
		PropertyChangeListener[] pcls = p1.getPropertyChangeListeners();
		for (int i = 0; i < pcls.length; i++) 
		{
			PropertyChangeListener pcl = pcls[i];
			// Matched by prefix, so classes whose names begin with the PartnerNode name are
			// treated as partner nodes too.
			String pclName = pcl.getClass().getName();
			/*
			 * if the pcl is a partner node, get its parent group;
			 * it only counts when the group is neither public nor external
			 */
			if (pclName.startsWith(PCL_PARTNER_NODE))
			{
				PartnerNode pnode = (PartnerNode) pcl;
				Group g = pnode.getParentGroup();
				if (!(GroupUtil.isPublicGroup(g) || GroupUtil.isExternalGroup(g)))
					priority++;
			} 
			/*
			 *  if the pcl is not a partner node, check if it is a better watch deny candidate
			 *  
			 *  This is doing a look up in preference to find out if the pcl was 
			 *  configured for a certain priority.
			 */
			else
			{
				String priority2Str = getPrioritiesByPropChangeListener().get(pclName);
				if (priority2Str != null)
				{
					// A configured priority replaces the total so far rather than adding to it,
					// which drops earlier counts and alert bonuses. An unparsable value adds 1,
					// like an unconfigured listener.
					try { priority = Integer.parseInt(priority2Str); }
					catch (NumberFormatException e) 
					{ priority++; }
				} 
				else
					priority++;
			}
			// The alert bonus is added once per listener, so a person with no listeners never gets
			// it. For example, two partner nodes in groups that are neither public nor external,
			// with alerts, give 1+5+1+5 = 12.
			if (p1.hasAlerts())
				priority += 5;
		}
		return priority;
	}
}
