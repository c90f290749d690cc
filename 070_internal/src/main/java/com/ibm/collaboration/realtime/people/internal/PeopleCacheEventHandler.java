package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.ResolvedPersonCache;
import com.ibm.rcp.bizcard.api.BusinessCardService;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * EventHandler for People Cache
 * 
 * 
 */
public class PeopleCacheEventHandler extends MessageEventAdapter
{
	private static final String RTCADAPTER_PLUGIN_ID = "com.ibm.collaboration.realtime.rtcadapter";

	// Logger
	private static final Logger logger = Logger.getLogger(PeopleCacheEventHandler.class.getName());

	/**
	 * Starts at 0, so the first throttled check passes.
	 */
	private long lastLocalUserDirLookup = 0;
	/**
	 * Keyed by community id. Only presence matters: an entry means the full lookup ran for that
	 * community since the last user reset.
	 */
	private HashMap<String, Boolean> localPersonLookupTable = new HashMap<String, Boolean>();

	/**
	 * @see com.ibm.collaboration.realtime.magiccarpet.EventHandler#registerEvents()
	 */
	public void registerEvents()
	{
	}

	/*
	 * Process the event. Return TRUE if the event was handled.
	 */
	public boolean handleMessageEvent(MessageEvent event)
	{
		boolean result = false;

		// Each event listed here is reported handled. All others return false.
		if (event.matches(MessageEventConstants.ImTextConnectionOpenSuccess))
		{
			handleImTextConnectionOpenSuccess(event);
			result = true;
		}
		else if (event.matches(MessageEventConstants.ImTextReceived))
		{
			handleImTextReceived(event);
			result = true;
		}
		else if (event.matches(MessageEventConstants.HoverBizCardOpened))
		{
			handleHoverBizCardOpened(event);
			result = true;
		}
		else if (event.matches(MessageEventConstants.BuddySelected))
		{
			handleBuddySelected(event);
			result = true;
		}
		else if (event.matches(MessageEventConstants.ImConnected))
		{
			handleImConnected(event);
			result = true;
		}
		else if (event.matches(MessageEventConstants.ResetUser))
		{
			handleResetUser(event);
			result = true;
		}
		else if (event.matches(MessageEventConstants.ImTextConnectionOpenFailed))
		{
			handleImTextConnectionOpenFailed(event);
			result = true;
		}
		return result;
	}

	/*
	 * Event: ImTextConnectionOpenSuccess - beginning of an IM chat
	 *
	 * Action: ensure who we are talking to is in the person cache
	 */
	private void handleImTextConnectionOpenSuccess(MessageEvent event)
	{
		handlePartnerInteraction(event);
	}

	/*
	 * Event: ImTextReceived - an IM text was received
	 *
	 * Action: ensure who we are talking to is in the person cache
	 */
	private void handleImTextReceived(MessageEvent event)
	{
		handlePartnerInteraction(event);
	}

	/*
	 * Event: HoverBizCardOpened - whenever we open a hover popup (rich name popup
	 * or recent conversation)
	 *
	 * Action: none
	 */
	private void handleHoverBizCardOpened(MessageEvent event)
	{
	}

	/*
	 * Event: BuddySelected - whenever a buddy selection occurs on 
	 * either the buddy list or recent conversations list
	 *
	 * Action: ensure the selected person is in the person cache
	 */
	private void handleBuddySelected(MessageEvent event)
	{
		handlePartnerInteraction(event);
	}

	/*
	 * Event: ImConnected - occurs on login
	 * 
	 * Action: perform dir lookup for local user
	 */
	private void handleImConnected(MessageEvent event)
	{
		String communityId = (String) event.getProperty("connectionUID");
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		if (community != null)
		{
			Person person = PeopleUtil.getLocalPerson(community);
			if (person != null)
			{
				// Determine if we need to perform a directory lookup for the local user
				if (localPersonLookupTable.get(community.getId()) != null && !PeopleCacheMgr.getInstance().lookupNeeded(person))
				{
					// Reached only when the community was already looked up and the cache reports
					// no lookup needed. The preference can still force a reload.
					if (Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.people.impl", "forceLoadLocalPersonDataOnLogin", false, null))
					{
						// always load local dir info
						PeopleCacheMgr.getInstance().loadPersonData(person, true);
						if (logger.isLoggable(Level.FINER))
							logger.finer(NLS.bind("forceLoadLocalPersonDataOnLogin is true, loading dir info for {0}", person.getDisplayName()));
					}
					else
					{
						// Reload only when email is missing and the buffer has elapsed. The
						// timestamp is shared by all communities, so a lookup in one delays the
						// others.
						if (missingRequiredDirAttribs(person) && checkLastLookup())
						{
							PeopleCacheMgr.getInstance().loadPersonData(person, true);
							lastLocalUserDirLookup = System.currentTimeMillis();
							if (logger.isLoggable(Level.FINER))
								logger.finer(NLS.bind("Missing required dir attribs, loading dir info for {0}", person.getDisplayName()));
						}
						if (logger.isLoggable(Level.FINER))
						{
							logger.finer(NLS.bind("Directory lookup not needed for {0}", person.getDisplayName()));
						}
					}
				}
				else
				{
					if (logger.isLoggable(Level.FINER))
					{
						logger.finer(NLS.bind("Directory lookup needed, loading dir info for {0}", person.getDisplayName()));
					}
					// The first login per community, or a cache that reports a lookup is needed,
					// always loads data and records the community.
					PeopleCacheMgr.getInstance().loadPersonData(person, true);
					localPersonLookupTable.put(community.getId(), Boolean.FALSE);
				}
			}
		}
	}

	/*
	 * Returns TRUE if the configured buffer time has passed since the last
	 * local user directory lookup.
	 */
	private boolean checkLastLookup()
	{
		boolean result = false;
		// With the default of 5 minutes the buffer is 300000 ms. A new lookup needs strictly more
		// than that since the last one.
		long bufferTime = Platform.getPreferencesService().getInt("com.ibm.collaboration.realtime.people.impl", "localPersonDataLookupBufferMinutes", 5, null);
		bufferTime *= 60 * 1000;
		if (lastLocalUserDirLookup + bufferTime < System.currentTimeMillis())
		{
			result = true;
		}
		return result;
	}

	/*
	 * Check to see if the local user directory info has all of the attributes
	 * needed for collaboration features.
	 */
	private boolean missingRequiredDirAttribs(Person person)
	{
		boolean result = false;
		DirectoryInfo dirInfo = person.getDirectoryInfo();
		if (dirInfo != null)
		{
			// check for required attributes
			String emailAddress = (String) dirInfo.get("MailAddress");
			// An email that is blank or only whitespace counts as missing, as does having no
			// directory info at all.
			if (emailAddress == null || emailAddress.trim().length() == 0)
			{
				result = true;
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Local person's directory info is missing email");
				}
			}
		}
		else
		{
			result = true; // no dir info, need to perform lookup

		}
		return result;
	}

	/*
	 * Perform action on events that there was an interaction with the last partner. This
	 * means the PersonCache should be asked if the Person is found.
	 */
	private void handlePartnerInteraction(MessageEvent event)
	{
		String communityId = (String) event.getProperty("connectionUID");
		String partnerId = (String) event.getProperty("partnerID");
		String partnerUId = (String) event.getProperty("partnerUID");
		String contactId = (String) event.getProperty("personId");
		PersonInternal person = null;
		// The id is chosen in this order: partnerUID, then personId, then partnerID within the
		// community. A partnerUID that resolves to nothing does not fall back to the others.
		if (partnerUId != null)
		{
			person = PeopleUtil.getPersonById(partnerUId);
		}
		else if (person == null && contactId != null)
			person = PeopleUtil.getPersonById(contactId);
		else
		{
			person = PeopleUtil.getPerson(partnerId, communityId);
		}
		// query the person cache for the contact info
		if (person != null && PeopleCacheMgr.getInstance().lookupNeeded(person))
		{
			// load person info (from cache)
			PeopleCacheMgr.getInstance().loadPersonData(person, true);
		}
	}

	/*
	 * Clean the person caches when the user is reset.
	 * 
	 * The cleanup runs in a background system job.
	 */
	private void handleResetUser(MessageEvent event)
	{
		// Cleared at once rather than in the job, so the next ImConnected does a full lookup for
		// every community.
		localPersonLookupTable.clear();

		Job resetPersonCacheJob = new Job("ResetPersonCacheJob")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// clean the memory personCache
				PeopleUtil.getPeopleService().cleanPersonCache(0);

				// delete the persistent cached people if allowed
				if (PeopleApiPlugin.getDefault().getPrefAsBoolean("resetPersonCacheForNewUser") && !CommunityApiPlugin.getDefault().isKioskMode())
				{
					PeopleCacheMgr.getInstance().deletePersistentCache();
				}
				ResolvedPersonCache.getInstance().reset();
				BusinessCardService.clearCache();
				return Status.OK_STATUS;
			}
		};
		resetPersonCacheJob.setSystem(true);
		resetPersonCacheJob.schedule();
	}

	/*
	 * When the rtcadapter posts ImTextConnectionOpenFailed, clear the person's logins
	 * so that the next attempt logs in again instead of reusing the same connection.
	 */
	private void handleImTextConnectionOpenFailed(MessageEvent event)
	{
		String partnerUId = (String) event.getProperty("partnerUID");
		Person person = PeopleUtil.getPersonById(partnerUId);
		String sourceId = event.getSourceID();
		if (person != null && person instanceof PersonImpl)
		{
			// Logins are cleared only for failures posted by the rtcadapter plugin. The same event
			// from other sources is ignored.
			if (RTCADAPTER_PLUGIN_ID.equals(sourceId))
			{
				((PersonImpl) person).clearPersonLogins();
			}
		}
	}
}
