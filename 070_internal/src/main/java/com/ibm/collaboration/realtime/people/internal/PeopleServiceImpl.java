/*
 * Resolves, caches and watches persons for the people service, and drives the presence
 * subscriptions and per-community watch limits behind them. Lookups go through PeopleCacheMgr;
 * doGetPerson creates missing persons and hands every result to watchPerson, which subscribes an
 * RTC Person, records its id in the community's WatchContext, and schedules a
 * WatchLimitExceededJob once the limit is passed. That job unsubscribes the lowest-priority
 * persons and parks them in the context's unwatched list, and ignorePerson later pulls a parked
 * person back whenever a slot frees up. RTC Person objects are cached by person id and rebuilt
 * when the community's session changes. Background jobs download photos and prune the cache, and
 * message events open chats, many-to-many invites and policy updates.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.community.internal.CommunityOverrideMgr;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.messages.im.ImTextConnectionOpenMessage;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteOthersMessage;
import com.ibm.collaboration.realtime.people.IPersonListener;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.WatchLimitExceededPersonSorter;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * Also listens to the message processor, but only until it reports that it has started; from then
 * on, policy changes reach the service through a MessageEventMgr registered for PolicyChanged.
 */
public class PeopleServiceImpl implements PeopleServiceInternal, MessageProcessorListener
{
	private static final Logger logger = Logger.getLogger(PeopleServiceImpl.class.getName());
	/**
	 * Separate logger for the chat-window traces that createConversation writes when it opens, or
	 * fails to open, a conversation.
	 */
	private static final Logger chatLogger = Logger.getLogger("com.ibm.collaboration.realtime.chatwindow");

	// Map<person id, Person>
	private final HashMap<String, Person> rtcPersonCache = new HashMap<String, Person>();

	/**
	 * One WatchContext per community id, created lazily by the synchronized getWatchContext, which
	 * is the only code that reads or fills this map.
	 */
	private final HashMap<String, WatchContext> watchContexts = new HashMap<String, WatchContext>();
	/**
	 * notifyPersonListeners walks the array returned by getListeners, so a listener may register
	 * or unregister during a notification without disturbing the loop in progress.
	 */
	private final ListenerList personListeners = new ListenerList();
	/**
	 * Created lazily and shared by every monitor job in the self-rescheduling chain; its done
	 * callback schedules the next PersonCacheMonitor run.
	 */
	private PersonCacheJobAdapter jobAdapter;
	/**
	 * Guards monitorPersonCache so the chain of monitor jobs is started once; nothing in this
	 * class clears it again.
	 */
	private boolean isPersonCacheMonitored;
	private MessageEventMgr msgEventMgr;
	/**
	 * Optional ordering hook used by the limit job and by WatchContext; when it is null, eviction
	 * falls back to oldest last watch request first.
	 */
	private WatchLimitExceededPersonSorter watchLimitExceededSorter;
	private static final boolean enablePersonCacheMonitoring = true;
	/**
	 * Joins a person type's contact-id prefix to a generated id in createContactId, and
	 * getPersonTypeFromContactId relies on the same separator to recognise the type again.
	 */
	private static final String UNDERSCORE = "_";
	/**
	 * Read once, in the constructor, from a plugin preference; when true, createNway also gathers
	 * internal persons who cannot accept a chat into a second invite list for the dialog.
	 */
	private boolean liveNwayInvite = false;
	/**
	 * Data key under which the time of the last photo download attempt is stored on a person, as a
	 * string of epoch milliseconds.
	 */
	private static final String LAST_PHOTO_LOOKUP_ATTEMPT = "lastPhotoLookupAttempt";

	/**
	 * Multiplied by 1000 for both the connect and read timeouts of a photo download, giving 5000
	 * ms each.
	 */
	private static final int THREAD_POOL_JOB_TIMEOUT_IN_SEC = 5; // in second
	
	/**
	 * Filled by retrievePassword from the credential store before each authenticated photo
	 * request, and set to an empty string when nothing is stored, so it holds the last fetched
	 * value between calls.
	 */
	private String authUserName;
	private String authPassword;

	public PeopleServiceImpl()
	{
		// Registers for policy-change events at once if the processor already runs, otherwise
		// defers registration until its start event arrives.
		initMessageEventMgr();
		liveNwayInvite = PeopleApiPlugin.getDefault().getPrefAsBoolean("enableLiveNwayInvite");
	}

	/**
	 * Returns the registered people service only when it is this implementation; any other
	 * implementation yields null after an INFO log entry, so callers get null rather than a cast
	 * failure.
	 */
	static PeopleServiceImpl getInstance()
	{
		PeopleServiceImpl instance = null;
		PeopleServiceInternal ps = PeopleUtil.getPeopleService();
		if (ps instanceof PeopleServiceImpl)
		{
			instance = (PeopleServiceImpl)ps;
		}
		else if (logger.isLoggable(Level.INFO))
		{
			logger.log(Level.INFO, LogMessages.PeopleServiceImpl_0);
		}
		return instance;
	}

	private void initMessageEventMgr()
	{
		// When the processor is not yet started, this object is registered as a processor
		// listener, and handleMessageProcessorEvent finishes the setup later.
		if (MessageProcessor.isStarted())
		{
			addMessageProcessorEventListener();
		}
		else
		{
			MessageProcessor.addMessageProcessorListener(this);
		}
	}

	private void addMessageProcessorEventListener()
	{
		msgEventMgr = new MessageEventMgr();
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
	}

	public void handleMessageProcessorEvent(MessageProcessorEvent msgProcessorEvent)
	{
		if (MessageProcessorEvent.TYPE_MSG_PROCESSOR_STARTED == msgProcessorEvent.getType())
		{
			// Unregistering before adding the event listener means a repeated start event cannot
			// register a second MessageEventMgr.
			MessageProcessor.removeMessageProcessorListener(this);
			addMessageProcessorEventListener();
		}
	}

	@Override
	public com.ibm.collaboration.realtime.people.Person getPersonById(String personId)
	{
		// Plain cache lookup by person id; unlike findPerson, it never starts a presence watch.
		return PeopleCacheMgr.getInstance().getPerson(personId);
	}

	/**
	 * Builds a PersonImpl straight from the arguments; nothing in this method adds it to the cache
	 * or subscribes to it.
	 */
	protected PersonImpl createPerson(String contactId, boolean isExternal, String name,
		String communityId)
	{
		return new PersonImpl(contactId, isExternal, name, communityId);
	}

	@Override
	public com.ibm.collaboration.realtime.people.Person[] findPersonsByContactId(String contactId)
	{
		// A null contact id gives an empty array rather than null, matching the display-name
		// search.
		if (contactId == null)
		{
			return new com.ibm.collaboration.realtime.people.Person[] {};
		}

		ArrayList<com.ibm.collaboration.realtime.people.Person> personList = new ArrayList<com.ibm.collaboration.realtime.people.Person>();
		// Queries every community through findPerson, which watches what it finds, so a contact
		// known in two communities yields two persons and two subscriptions.
		List<CommunityInternal> communities = (List) CommunityUtil.getAllCommunities();

		Iterator<CommunityInternal> iter = communities.iterator();
		while (iter.hasNext())
		{
			CommunityInternal community = iter.next();
			com.ibm.collaboration.realtime.people.Person p = findPerson(contactId, community
				.getId());
			if (p != null)
			{
				personList.add(p);
			}
		}
		com.ibm.collaboration.realtime.people.Person[] ret = new com.ibm.collaboration.realtime.people.Person[personList
			.size()];
		return personList.toArray(ret);
	}

	@Override
	public com.ibm.collaboration.realtime.people.Person[] findPersonsByDisplayName(String displayName)
	{
		// Display-name matching is case-insensitive but exact over all cached persons, and, unlike
		// the contact-id search, starts no watches.
		if (displayName == null)
		{
			return new com.ibm.collaboration.realtime.people.Person[] {};
		}

		ArrayList<com.ibm.collaboration.realtime.people.Person> personList = new ArrayList<com.ibm.collaboration.realtime.people.Person>();

		com.ibm.collaboration.realtime.people.Person people[] = getPersons();

		for (com.ibm.collaboration.realtime.people.Person p : people)
		{
			if (displayName.equalsIgnoreCase(p.getDisplayName()))
			{
				personList.add(p);
			}
		}

		com.ibm.collaboration.realtime.people.Person[] ret = new com.ibm.collaboration.realtime.people.Person[personList
			.size()];
		return personList.toArray(ret);
	}

	public com.ibm.collaboration.realtime.people.Person findPerson(String contactId, String communityId)
	{
		// Returns null when either argument is null or no cached person matches; it never creates
		// a person.
		com.ibm.collaboration.realtime.people.Person person = null;

		if (contactId != null && communityId != null)
		{
			// The person is looked up as an internal contact first and only then as an external
			// one, so an internal entry wins when both exist.
			person = PeopleCacheMgr.getInstance().getPerson(contactId, false, communityId, true);

			if (person == null)
			{
				person = PeopleCacheMgr.getInstance().getPerson(contactId, true, communityId, true);
			}

			if (person instanceof PersonImpl)
			{
				PersonImpl personImpl = (PersonImpl) person;
				// A found but unwatched PersonImpl is subscribed on the spot, so a lookup through
				// this method also restores presence for that person.
				if (!personImpl.isWatched())
				{
					watchPerson(personImpl);
				}
			}

		}
		return person;
	}

	// Looks up only the display name, without creating a person or starting a watch subscription.
	public String findPersonDisplayName(String contactId, String communityId)
	{
		String personName = null;
		com.ibm.collaboration.realtime.people.Person person = null;

		if (contactId != null && communityId != null)
		{
			// Same two-step internal-then-external lookup as findPerson, minus its watchPerson
			// call.
			person = PeopleCacheMgr.getInstance().getPerson(contactId, false, communityId, true);

			if (person == null)
			{
				person = PeopleCacheMgr.getInstance().getPerson(contactId, true, communityId, true);

			}
			if (person != null)
				personName = person.getDisplayName();
		}
		return personName;
	}

	public com.ibm.collaboration.realtime.people.Person getPerson(String contactId, String communityId)
	{
		// All getPerson overloads end in doGetPerson; this one means internal, with the cache
		// checked and the person perma-cached, e.g. getPerson(id, comm) becomes doGetPerson(id,
		// comm, null, false, true, true).
		return getPerson(contactId, communityId, false);
		
	}

	@Override
	public com.ibm.collaboration.realtime.people.Person getPerson(String contactId, String communityId, boolean isExternal)
	{
		return getPerson(contactId, communityId, isExternal, true);
	}

	public com.ibm.collaboration.realtime.people.Person getPerson(String contactId, String communityId, String name, boolean isExternal)
	{
		return getPerson(contactId, communityId, name, isExternal, true, true);
	}
	
	/**
	 * Still checks the cache; only the final permaCache argument is false, so a person created
	 * here is not perma-cached.
	 */
	public com.ibm.collaboration.realtime.people.Person getPersonNoCache(String contactId, String communityId, boolean isExternal)
	{
		return getPerson(contactId, communityId, isExternal, false);
	}

	public com.ibm.collaboration.realtime.people.Person getPerson(String contactId, String communityId, boolean isExternal,
		boolean permaCache)
	{
		return doGetPerson(contactId, communityId, null, isExternal, true, permaCache);
	}
	
	public com.ibm.collaboration.realtime.people.Person getPerson(String contactId, String communityId, boolean isExternal,
		boolean checkCache, boolean permaCache)
	{
		return doGetPerson(contactId, communityId, null, isExternal, checkCache, permaCache);
	}
	
	public com.ibm.collaboration.realtime.people.Person getPerson(String contactId, String communityId, String name, boolean isExternal,
			boolean checkCache, boolean permaCache)
	{
		return doGetPerson(contactId, communityId, name, isExternal, checkCache, permaCache);
	}

	// External contact ids are looked up and created in lower case.
	protected synchronized com.ibm.collaboration.realtime.people.Person doGetPerson(String contactId, String communityId, String name, boolean isExternal,
		boolean checkCache, boolean permaCache)
	{
		PersonImpl person = null;

		// A null community falls back to the default community's id, so callers may omit it.
		if (communityId == null)
		{
			communityId = CommunityUtil.getDefaultCommunity().getId();
		}

		if (contactId != null && communityId != null)
		{
			if (isExternal)
			{
				// External ids are folded to lower case before lookup and creation, so "Bob@Host"
				// and "bob@host" resolve to one cached person.
				contactId = contactId.toLowerCase();
			}
			person = PeopleCacheMgr.getInstance().getPerson(contactId, isExternal, communityId,
				checkCache, 2);
			
			// A person created here is always passed to watchPerson and then announced to person
			// listeners with an event of type 1, while the service lock is still held.
			if (person == null)
			{
				person = PeopleCacheMgr
					.getInstance()
					.createPerson(contactId, isExternal, name, communityId, permaCache);
				watchPerson(person);
				notifyPersonListeners(new PersonEvent(this,
					1, person));
			}
			else
			{
				if (!person.isWatched())
				{
					watchPerson(person);
				}
				
				// When the caller asks for an external contact but the cached person is internal,
				// the flag is switched only if isPossibleExternalContact agrees; ignorePerson
				// first drops the cached RTC Person, so watchPerson then builds a fresh one from
				// the person's current presentity key.
				if (isExternal && person.isExternal() == false)
				{
					if ( isPossibleExternalContact( person ) )
					{
						if ( logger.isLoggable(Level.FINE) )
						{
							logger.log(Level.FINE, NLS.bind(LogMessages.PeopleServiceImpl_1, person.getContactId() ));
						}
						ignorePerson(person);
						person.setIsExternal( true );
						watchPerson(person);
					}
					else
					{
						// When the person cannot be external, only a FINE message is written and
						// the cached person stays internal.
						if ( logger.isLoggable(Level.FINE) )
						{
							logger.fine(LogMessages.PeopleServiceImpl_1);
						}
					}
				}
				
				// An existing person is promoted to the perma cache when the caller asks for it,
				// but a perma-cached person is never demoted here.
				if ( !PeopleCacheMgr.getInstance().isPermaCached(person) && permaCache )
				{
					PeopleCacheMgr.getInstance().permaCache(person);
				}
			}
		}
		return null == person ? null : (com.ibm.collaboration.realtime.people.Person) person;
	}

	/*
	 * Return whether this person may be an external contact. A person already flagged as external is; the local user,
	 * an online person or a person with a recorded directory update is not. An all-digit contact id counts as
	 * external only when the local user's contact id is not all digits.
	 */
	public boolean isPossibleExternalContact(com.ibm.collaboration.realtime.people.Person person)
	{
		// Starts at true, so a person who passes none of the checks below (for example an offline,
		// non-numeric id with no directory update) counts as possibly external.
		boolean possiblyExternal = true;
		if (person.isExternal())
		{
			possiblyExternal = true;
		}
		else if (PeopleUtil.isMe(person))
		{
			possiblyExternal = false;
		}
		else if (PeopleUtil.isOnline(person))
		{
			possiblyExternal = false;
		}
		else if (person.getDirectoryInfo() != null && person.getDirectoryInfo().hasKey("lastUpdate"))
		{
			possiblyExternal = false;
		}
		else if (isAllDigits(person.getContactId()))
		{
			com.ibm.collaboration.realtime.people.Person myPerson = PeopleUtil.getLocalPerson(person
				.getCommunityId());
			if (myPerson != null)
			{
				possiblyExternal = !isAllDigits(myPerson.getContactId());
			}
		}
		return possiblyExternal;
	}

	/**
	 * Returns false for null or empty ids; Character.isDigit accepts any Unicode decimal digit, so
	 * "123" is true and "12a" is false.
	 */
	private boolean isAllDigits(String contactId)
	{
		boolean numeric = false;
		if (contactId == null || contactId.length() == 0)
		{
			numeric = false;
		}
		else
		{
			numeric = true;
			for (int i = 0; i < contactId.length(); i++)
			{
				if (!Character.isDigit(contactId.charAt(i)))
				{
					numeric = false;
					break;
				}
			}
		}
		return numeric;
	}

	@Override
	public void loadLocalPersonData(com.ibm.collaboration.realtime.people.Person[] people)
	{
		PeopleCacheMgr.getInstance().loadLocalPersonData(people);
	}

	// Remove all per community, perma cache or not.
	public void removeAllPersons(String communityId, boolean deleteFiles, boolean cleanup)
	{
		// Each person goes through the single-person remove, so the local user is still skipped,
		// and persons with listeners or alerts survive unless cleanup is true.
		com.ibm.collaboration.realtime.people.Person[] people = getPersonsByCommunity(communityId);
		for (int i = 0; i < people.length; i++)
		{
			remove(people[i], deleteFiles, cleanup);
		}
	}

	@Override
	public void remove(com.ibm.collaboration.realtime.people.Person[] people)
	{
		// Each element is removed with files deleted and cleanup off.
		for (int i = 0; i < people.length; i++)
		{
			remove(people[i]);
		}
	}

	@Override
	public void remove(com.ibm.collaboration.realtime.people.Person person)
	{
		remove(person, true);
	}

	public void remove(com.ibm.collaboration.realtime.people.Person person, boolean deleteFiles)
	{
		remove(person, deleteFiles, false);
	}

	// If cleanup is true, remove the person even if it still has listeners or alerts
	public void remove(com.ibm.collaboration.realtime.people.Person person, boolean deleteFiles, boolean cleanup)
	{
		// Only an IOException from the cache removal is caught here; it is logged at FINE and the
		// person is left as it was.
		try
		{
			if (person == null)
			{
				return;
			}
			
			// The local user of the person's community is never removed.
			if ( isMe(person) )
			{
				return;
			}
			
			boolean canRemove = true;
			
			// Without cleanup, a PersonImpl that still has property change listeners or alerts is
			// kept in memory.
			if ( cleanup == false  && (person instanceof PersonImpl) )
			{
				PersonImpl impl = (PersonImpl)person;
				if ( impl.hasPropertyChangeListeners() )
				{
					canRemove = false;
				}
				
				PersonInternal inp = (PersonInternal)person;
				if ( inp.hasAlerts() )
				{
					canRemove = false;
				}
			}			

			if ( !canRemove )
			{
				if ( logger.isLoggable(Level.FINEST) )
				{
					logger.log( Level.FINEST, NLS.bind( LogMessages.PeopleServiceImpl_3, person.getId()));
				}
				// A kept person still loses its disk files when deleteFiles is true, so the
				// in-memory object outlives its saved data.
				if ( deleteFiles )
				{
					PeopleCacheMgr.getInstance().removePersonFiles( person );
				}
			}
			else
			{
				// removePerson returns null when the id was not cached; only an actual removal
				// unsubscribes the person and sends TYPE_DELETE, so listeners hear of each removal
				// once.
				com.ibm.collaboration.realtime.people.Person per = PeopleCacheMgr.getInstance().removePerson(
						person.getId(), deleteFiles);
				if ( per != null )
				{
					ignorePerson(person);
					if ( logger.isLoggable(Level.FINEST) )
					{
						logger.finest( LogMessages.PeopleServiceImpl_5 + person.getId());
					}
					notifyPersonListeners(new PersonEvent(this, PersonEvent.TYPE_DELETE,
							person));
				}
				else
				{
					if ( logger.isLoggable(Level.FINEST) )
					{
						logger.finest( LogMessages.PeopleServiceImpl_7 + person.getId() );
					}
				}
			}
		}
		catch (IOException ex)
		{
			if (logger.isLoggable(Level.FINE))
			{
				String msg = NLS
					.bind(LogMessages.exRemovingPerson, person.getContactId());
				logger.log(Level.FINE, msg, ex);
			}
		}
	}

	public void remove(com.ibm.collaboration.realtime.people.Person[] people, boolean deleteFiles)
	{
		// Unlike the single-person overload, this array form defaults cleanup to true, so
		// listeners and alerts do not keep persons.
		remove( people,deleteFiles,true);
	}
	
	public void remove(com.ibm.collaboration.realtime.people.Person[] people, boolean deleteFiles, boolean cleanup)
	{
		if (people == null)
		{
			return;
		}
		for (int i = 0; i < people.length; i++)
		{
			boolean canRemove = true;
			com.ibm.collaboration.realtime.people.Person person = people[i];
			// When files are to be deleted, perma-cached persons are skipped entirely; with
			// deleteFiles false they are removed like any other person.
			if (deleteFiles && PeopleCacheMgr.getInstance().isPermaCached(person))
			{
				canRemove = false;
			}
			if (canRemove)
			{
				remove(person, deleteFiles, cleanup);
			}
		}
	}

	// Checks whether this person is the local user of its community.
	private boolean isMe(com.ibm.collaboration.realtime.people.Person person)
	{
		// Compares with the local person of the person's own community using equals; a null person
		// or a community without a local person gives false.
		PersonInternal localPerson = null;
		boolean isLocal = false;

		if (person != null)
		{
			localPerson = PeopleUtil.getLocalPerson(person.getCommunityId());

			if (localPerson != null)
			{
				isLocal = localPerson.equals(person);
			}
		}
		return isLocal;
	}

	@Override
	public void savePerson(com.ibm.collaboration.realtime.people.Person per)
	{
		// The person is saved first and listeners are told afterwards, so a TYPE_SAVE handler sees
		// the stored state.
		PeopleCacheMgr.getInstance().savePerson(per);
		notifyPersonListeners(new PersonEvent(this, PersonEvent.TYPE_SAVE, per));
	}

	@Override
	public void loadPersonData(com.ibm.collaboration.realtime.people.Person[] personList)
	{
		PeopleCacheMgr.getInstance().loadPersonData(personList, true);
	}

	public boolean lookupNeeded(com.ibm.collaboration.realtime.people.Person person)
	{
		return PeopleCacheMgr.getInstance().lookupNeeded(person);
	}

	public void registerPersonListener(IPersonListener listener)
	{
		personListeners.add(listener);
	}

	public void unregisterPersonListener(IPersonListener listener)
	{
		personListeners.remove(listener);
	}

	protected void notifyPersonListeners(PersonEvent evt)
	{
		// Listeners run on the caller's thread, and doGetPerson calls this while holding the
		// service lock.
		Object[] listeners = personListeners.getListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			IPersonListener listener = (IPersonListener) listeners[i];
			try
			{
				listener.handlePersonEvent(evt);
			}
			catch (Throwable ex)
			{
				String msg = NLS.bind(LogMessages.warn_exNotifyingListener, listener
					.getClass().getName(), evt.getClass().getName());
				if (logger.isLoggable(Level.WARNING))
				{
					logger.log(Level.WARNING, msg, ex);
				}
			}
		}
	}

	// Subscribe to the person's presence. If the count of watched persons then exceeds the limit,
	// schedule the job that resolves who to ignore.
	protected synchronized boolean watchPerson(PersonInternal person)
	{
		// True only when this call made a new subscription; an already subscribed person, a
		// non-subscribable person, or a missing RTC Person (no signed-in session) gives false.
		boolean watchPerson = false;

		Person rtcPerson = getRtcPerson(person);
		if (rtcPerson != null)
		{
			try
			{
				if (isSubscribable(person))
				{
					if (!rtcPerson.isSubscribed())
					{
						// A status of -1, the value the limit job gives to evicted persons, is
						// replaced by 0 before the person is subscribed again.
						if (-1 == person.getStatus())
						{
							((PersonImpl) person).setStatus(0);
						}
						// The listener is attached before subscribe so that updates caused by the
						// new subscription reach the person.
						rtcPerson.addPersonListener(person.getPersonListener());
						rtcPerson.subscribe();
						watchPerson = true;
						if (person instanceof PersonImpl)
						{
							((PersonImpl) person).setRtcPerson(rtcPerson);
						}
						// getWatchContext recomputes the community's limit on every call, so the
						// check below uses the current override and policy values.
						WatchContext context = getWatchContext(person.getCommunityId());
						context.addToWatchList(person);
						if (logger.isLoggable(Level.FINE))
						{
							String swimlane = person.isExternal() ? "external " : "";
							logger
								.log(Level.FINE, NLS.bind(LogMessages.PeopleServiceImpl_11,
									swimlane, person.getId()));
						}
						// If the number of people we are watching exceeds the limit, schedule the job to run.
						// The job will remove elements from watch+unwatched as appropriate.

						if (context.isWatchLimitExceeded())
						{
							scheduleWatchLimitExceededJob(context.communityId);
						}
					}
					else
					{
						if (logger.isLoggable(Level.FINER))
						{
							logger.finer(LogMessages.PeopleServiceImpl_14 + person.getId());
						}
					}
					// Runs whether or not a new subscription was made, so refreshing an already
					// subscribed person still updates its watch request and subscription
					// bookkeeping.
					if (person instanceof PersonImpl)
					{
						((PersonImpl) person).refreshWatchRequest();
						((PersonImpl) person).subscriptionAdded();
					}
				}
			}
			catch (Throwable ex)
			{
				if (logger.isLoggable(Level.WARNING))
				{
					String msg = NLS.bind(LogMessages.warn_failedToSubscribe,
						person.getContactId());
					logger.log(Level.WARNING, msg, ex);
				}
			}
		}
		return watchPerson;
	}

	public boolean isSubscribable(PersonInternal person)
	{
		boolean isSubscribable = true;
		// Filtering applies only while the plugin setting is on; otherwise every person is
		// subscribable.
		if (PeoplePlugin.getDefault().filterWatchSubscriptions())
		{
			if (person.isTelephoneNumber())
			{
				isSubscribable = false;
			}
			else
			{
				// A person is left unwatched when it is a telephone number or its contact id
				// matches any registered non-subscribable person type; the first match ends the
				// scan.
				PersonTypeExt[] unsubscribablePersonTypes = PersonTypesExtMgr.getInstance().getUnsubscribalePersonTypeExtensions();
				if (unsubscribablePersonTypes != null && unsubscribablePersonTypes.length > 0)
				{
					for (int i = 0; i < unsubscribablePersonTypes.length; i++)
					{
						PersonTypeExt personType = unsubscribablePersonTypes[i];
						if (personType.matches(person.getContactId()))
						{
							isSubscribable = false;
							if (logger.isLoggable(Level.FINER))
							{
								logger.finer(NLS.bind(LogMessages.personNotSubscribable, person.getId(), personType));
							}
							break;
						}
					}
				}
			}
		}
		return isSubscribable;
	}

	public boolean isWatchLimitExceeded(String communityId)
	{
		boolean exceeded = false;
		// getWatchContext never returns null and creates the context on first use, so querying a
		// new community registers it.
		WatchContext context = getWatchContext(communityId);
		if (context != null)
		{
			exceeded = context.isWatchLimitExceeded();
		}
		return exceeded;
	}

	public boolean isWatchLimitReached(String communityId)
	{
		boolean reached = false;
		WatchContext context = getWatchContext(communityId);
		if (context != null)
		{
			// Reached means count >= limit and exceeded means count > limit; with limit 100 and
			// 100 watched, reached is true and exceeded false, and a limit of -1 makes both false.
			reached = context.isWatchLimitReached();
		}
		return reached;
	}

	@Override
	public void refreshWatch(com.ibm.collaboration.realtime.people.Person person)
	{
		// Only PersonInternal objects can be re-watched; any other Person is ignored without
		// error.
		if (person instanceof PersonInternal)
		{
			watchPerson((PersonInternal) person);
		}
	}

	// Schedule (or reschedule) the job that resolves who to ignore and ignores them.
	private void scheduleWatchLimitExceededJob(String communityId)
	{
		// The pending job for the community is cancelled and scheduled again with the plugin's
		// eviction delay, so a burst of new watches leads to one run that starts a delay after the
		// last of them.
		WatchLimitExceededJob job = getWatchLimitExceededJob(communityId);
		job.schedule(PeoplePlugin.getDefault().getWatchListEvictionDelay());
	}

	private synchronized WatchLimitExceededJob getWatchLimitExceededJob(String communityId)
	{
		WatchLimitExceededJob job = null;
		// Job.getJobManager().find(this) returns every job whose belongsTo accepts this service,
		// which is every limit job of any community, so the community id picks the right one.
		Job[] jobs = Job.getJobManager().find(this);
		for (Job j : jobs)
		{
			if (j instanceof WatchLimitExceededJob)
			{
				WatchLimitExceededJob found = (WatchLimitExceededJob) j;
				if (found.communityId.equals(communityId))
				{
					job = found;
					job.cancel();
					break;
				}
			}
		}
		if (job == null)
		{
			job = new WatchLimitExceededJob(communityId);
		}
		return job;
	}

	/**
	 * Posts ImWatchLimitExceeded for one evicted person; personCount is the number of cached
	 * persons in the community, not the number watched.
	 */
	private void sendWatchLimitExceededEvent(com.ibm.collaboration.realtime.people.Person person)
	{
		MessageEvent watchLimitExceeded = new MessageEvent(MessageEventConstants.ImWatchLimitExceeded);
		watchLimitExceeded.setProperty("partnerUID", person.getId());
		watchLimitExceeded.setProperty("partnerID", person.getContactId());
		watchLimitExceeded.setProperty("connectionUID", person.getCommunityId());
		watchLimitExceeded.setProperty("personCount", String.valueOf(getPersonsByCommunity(person.getCommunityId()).length));
		watchLimitExceeded.setProperty("watchLimit", String.valueOf(PeoplePlugin.getDefault().getWatchLimit()));
		MessageProcessor.getInstance().postMessageEvent(watchLimitExceeded);
	}

	private synchronized WatchContext getWatchContext(String communityId)
	{
		WatchContext context = watchContexts.get(communityId);
		// The limit is recomputed on every call and written over the context's value, so a limit
		// stored directly on a context (by handlePolicyChanged or resetWatchContext) lasts only
		// until the next call here.
		int limit = getWatchLimit(communityId);

		if (context == null)
		{
			context = new WatchContext(communityId, limit);
			watchContexts.put(communityId, context);
		}
		// Override context limit in case new value has been provided.
		context.watchLimit = limit;
		return context;
	}

	/**
	 * Precedence runs from plugin default to a positive community override for the host to a
	 * positive MaxSubscribes policy; e.g. default 500, override 300, policy 200 gives 200, and
	 * policy 0 gives 300.
	 */
	private int getWatchLimit(String communityId)
	{
		int limit = PeoplePlugin.getDefault().getWatchLimit();
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		CommunityConfig override = CommunityOverrideMgr.getInstance().getOverride(community.getHost());
		if (override != null)
		{
			int overrideValue = override.getWatchLimit();
			if (overrideValue > 0)
			{
				// new limit.
				limit = overrideValue;
			}
		}
		Policy maxSubscribesPolicy = PolicyCache.getInstance().getPolicy(communityId, "MaxSubscribes");
		if (maxSubscribesPolicy != null)
		{
			// The policy attribute is expected to hold an Integer; values of zero or less leave
			// the earlier limit in place.
			Integer policyValue = (Integer) maxSubscribesPolicy.getAttrValue();
			if (policyValue.intValue() > 0)
			{
				// new limit.
				limit = policyValue;
			}
		}
		return limit;
	}

	// ignore a person - may or may not result in us unsubscribing - that
	// depends on whether we believe that we are currently watching the person.
	protected synchronized boolean ignorePerson(com.ibm.collaboration.realtime.people.Person person)
	{
		// Returns true only when a live subscription was dropped.
		boolean unsubscribed = false;
		// getRtcPerson may build and cache a new RTC Person here for a signed-in session; that new
		// object is unsubscribed, so it falls to the unwatched-list branch.
		Person rtcPerson = getRtcPerson(person);
		if (rtcPerson != null)
		{
			WatchContext context = getWatchContext(person.getCommunityId());
			if (rtcPerson.isSubscribed())
			{
				rtcPerson.unsubscribe();
				// Dropping the cached RTC Person makes the next watchPerson build a new one, which
				// resubscribe and doGetPerson rely on.
				removeRtcPerson(person.getId());
				unsubscribed = true;
				// Removing the id from the watch list can immediately watch a parked person of the
				// same community when the count falls below the limit.
				context.removeFromWatchList(person);
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.PeopleServiceImpl_21 + person.getId());
				}
				if (person instanceof PersonImpl)
				{				
					((PersonImpl) person).setStatus(0);
					((PersonImpl) person).setStatusText(null);
					((PersonImpl) person).subscriptionRemoved();
					((PersonImpl) person).setRtcPerson(null);
				}
			}
			else
			{
				// A person that was not subscribed may still be parked waiting for a slot;
				// ignoring it takes it out of that queue.
				context.removeFromUnwatchedList(person);
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.PeopleServiceImpl_23 + person.getId());
				}
			}
		}
		else
		{
			// With no RTC Person (no signed-in session) nothing is unsubscribed; only a non-zero
			// status is reset to 0.
			if (person instanceof PersonImpl)
			{
				if (person.getStatus() != 0)
				{
					((PersonImpl) person).setStatus(0);
				}
			}
		}
		return unsubscribed;
	}

	/*
	 * Return a reusable RTC Person object. A new one is created when none is cached or when the cached one belongs to
	 * a different RTC session than the one currently held for the person's community.
	 */
	public Person getRtcPerson(com.ibm.collaboration.realtime.people.Person person)
	{
		// A new object is built only when the session exists and is signed in; otherwise null
		// replaces a missing or stale cached entry, and the stale entry stays in the map.
		Person ret = getRtcPerson(person.getId());
		RtcSession session = CommunityUtil.getRtcSession(person.getCommunityId());
		if (ret == null)
		{
			ret = getNewRtcPerson(person, session);
		}
		else if (isStale(ret, session))
		{
			ret = getNewRtcPerson(person, session);
		}
		return ret;
	}

	private Person getNewRtcPerson(com.ibm.collaboration.realtime.people.Person p, RtcSession session)
	{
		Person ret = null;
		if (session != null && session.isSignedIn())
		{
			PresentityKey key = ((PersonInternal) p).getPresentityKey();
			ret = new Person(key, session);
			// The new object replaces any stale entry under the same person id.
			addRtcPerson(p.getId(), ret);
		}
		return ret;
	}

	private boolean isStale(Person rtcPerson, RtcSession session)
	{
		boolean isStale = false;
		// Staleness is by object identity: a re-created RtcSession for the community makes every
		// RTC Person built on the old one stale.
		if (rtcPerson.getSession() != session)
		{
			isStale = true;
		}
		return isStale;
	}

	private Person getRtcPerson(String personId)
	{
		Person ret;
		// The map has its own lock, separate from the service lock, so getRtcPerson can be called
		// from unsynchronized methods.
		synchronized (rtcPersonCache)
		{
			ret = rtcPersonCache.get(personId);
		}
		return ret;
	}

	private void addRtcPerson(String perId, Person rtcPerson)
	{
		synchronized (rtcPersonCache)
		{
			rtcPersonCache.put(perId, rtcPerson);
		}
	}

	private void removeRtcPerson(String perId)
	{
		synchronized (rtcPersonCache)
		{
			rtcPersonCache.remove(perId);
		}
	}

	@Override
	public List<PersonAction> getPersonActions()
	{
		return PeoplePlugin.getDefault().getPersonActions();
	}

	@Override
	public com.ibm.collaboration.realtime.people.Person[] getPersons()
	{
		return PeopleCacheMgr.getInstance().getPersons();
	}

	public com.ibm.collaboration.realtime.people.Person[] getPersonsByCommunity(String communityId)
	{
		return PeopleCacheMgr.getInstance().getPersonsByCommunity(communityId);
	}

	protected void watchPersons(String communityId)
	{
		// Persons whose community differs from the one signing in are kept on their own community
		// while it is logged in, and otherwise unsubscribed and moved to this community before
		// being watched.
		com.ibm.collaboration.realtime.people.Person[] persons = PeopleCacheMgr.getInstance().getPersonsByCommunity(
			communityId, 2);
		for (int i = 0; i < persons.length; i++)
		{
			PersonInternal person = (PersonInternal) persons[i];
			if (person instanceof PersonImpl)
			{
				PersonImpl p = (PersonImpl) person;
				if (!communityId.equals(person.getCommunityId()))
				{
					if (CommunityUtil.getCommunity(person.getCommunityId()).isLoggedIn())
					{
						// person associated with a different community that is already signed in - do not unsubscribe or
						// change association.
						continue;
					}
					else
					{
						ignorePerson(person);
						p.setCommunityId(communityId);
					}
				}
			}
			// Persons that are not PersonImpl, or whose community already matches, are watched
			// directly.
			watchPerson(person);
		}
	}

	protected void ignorePersons(String communityId)
	{
		// Each person is unsubscribed, which can pull parked persons of the community back into
		// the watch list while slots free up.
		com.ibm.collaboration.realtime.people.Person[] persons = PeopleCacheMgr.getInstance().getPersonsByCommunity(
			communityId, 2);

		for (int i = 0; i < persons.length; i++)
		{
			ignorePerson(persons[i]);
		}
	}

	// clear the current login information of the persons in communityId (if any).
	protected void clearPersonLogins(String communityId)
	{
		com.ibm.collaboration.realtime.people.Person[] persons = PeopleCacheMgr.getInstance().getPersonsByCommunity(
			communityId, 2);
		for (int i = 0; i < persons.length; i++)
		{
			com.ibm.collaboration.realtime.people.Person person = persons[i];
			// Only PersonImpl instances carry login data to clear; null entries and other types
			// are skipped.
			if (person != null && person instanceof PersonImpl)
			{
				((PersonImpl) person).clearPersonLogins();
			}
		}
	}

	/*
	 * Create and return a contact ID for the specified extended person type ID
	 * @param personTypeId the unique identifier for the specified person type extension.
	 * @return the created contact ID
	 */
	public String createContactId(String personTypeId)
	{
		// Example: a type whose prefix is "tel" yields "tel_" followed by a generated unique id;
		// an unknown type id yields an empty string.
		StringBuffer contactId = new StringBuffer();
		PersonTypeExt personType = PersonTypesExtMgr.getInstance().getPersonTypeExtById(
			personTypeId);
		if (personType != null)
		{
			String prefix = personType.getContactIdPrefix();
			String uid = MessageProcessor.generateUniqueID();
			contactId.append(prefix);
			contactId.append(UNDERSCORE);
			contactId.append(uid);
		}
		return contactId.toString();
	}

	/*
	 * Return the person type ID contained in the specified contactId.
	 */
	public String getPersonTypeFromContactId(String contactId)
	{
		// Returns "unknown" for a null id, no registered types, or no matching prefix.
		String ret = "unknown";
		if (contactId != null)
		{
			PersonTypeExt[] types = PersonTypesExtMgr.getInstance().getPersonTypeExtensions();
			if (types != null)
			{
				for (int i = 0; i < types.length; i++)
				{
					PersonTypeExt peopleType = types[i];
					String prefix = peopleType.getContactIdPrefix();
					// A match needs the prefix plus underscore at the very start of the id, so
					// "tel_x1" matches prefix "tel" but "xtel_x1" does not; with overlapping
					// prefixes the first registered type wins.
					if (prefix != null
						&& contactId.indexOf(prefix + UNDERSCORE) == 0)
					{
						ret = peopleType.getId();
						break;
					}
				}
			}
		}
		return ret;
	}

	@Override
	public void requestImageDownload(final com.ibm.collaboration.realtime.people.Person pFinal)
	{
		if (pFinal == null)
		{
			return;
		}
		// The download runs as a background job, so the caller returns at once and the directory
		// info changes later.
		Job getPhotoUrl = new Job("PeopleServiceImpl.requestImageDownload()")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				DirectoryInfo di = pFinal.getDirectoryInfo();
				if (di != null)
				{
					String photoURL = (String) di.get("ImagePath");
					// Only an ImagePath beginning with "http" (which also covers https) is
					// fetched; after a good download it holds a local path, so later calls no
					// longer fetch it.
					if (photoURL != null && photoURL.indexOf("http") == 0)
					{
						BufferedInputStream photoStream = null;
						InputStream urlStream = null;
						FileOutputStream fos = null;
						try
						{
							File contactFile_dir = PeopleCacheMgr.getInstance().getCommunityFolder(
									pFinal.getCommunityId());
							String photoName = PeopleCacheMgr.getInstance().getPersonFileName(contactFile_dir,
									pFinal.getContactId(), true);
							File photoFile = new File(contactFile_dir, photoName
								+ ".jpg");

							// Throttling only short-circuits when a local photo already exists; a
							// throttled person without a file is still downloaded.
							if (!canDownloadImage(pFinal))
							{
								if (photoFile.exists())
								{
									// return the existing photo
									di.put("ImagePath", photoFile.getAbsolutePath());
									logger.fine(LogMessages.PeopleServiceImpl_4);
									return Status.CANCEL_STATUS;
								}
							}

							// record the lookup attempt
							PersonInternal p = (PersonInternal) pFinal;
							// The attempt time is recorded before connecting, so a failed download
							// also starts the throttle interval.
							p.setData(LAST_PHOTO_LOOKUP_ATTEMPT, String.valueOf(System.currentTimeMillis()));

							URL url = new URL(photoURL);
							URLConnection urlConnection = null;
							urlConnection = url.openConnection();
							urlConnection.setConnectTimeout(THREAD_POOL_JOB_TIMEOUT_IN_SEC * 1000);
							urlConnection.setReadTimeout(THREAD_POOL_JOB_TIMEOUT_IN_SEC * 1000);
							CommunityInternal community = CommunityUtil.getCommunity(pFinal.getCommunityId());
							CommunityConfig communityConfig = community.getConfig();
							
							if (logger.isLoggable(Level.FINER))
						  	{
						  		logger.log(Level.FINER, LogMessages.PeopleServiceImpl_6 + community);
						  	}
							// Credentials and token cookies are sent only over https and only to
							// the community's own host.
							if ("https".equalsIgnoreCase(url.getProtocol()) && url.getHost().equalsIgnoreCase(community.getHost()))
							{
								setAuthentication(communityConfig, urlConnection);
							}
							
							if (logger.isLoggable(Level.FINER))
						  	{
						  		logger.finer("photo url " + urlConnection.getURL());
						  	}
							urlStream = urlConnection.getInputStream();
							photoStream = new BufferedInputStream(urlStream);

							if (logger.isLoggable(Level.FINE))
							{
								logger.fine( LogMessages.PeopleServiceImpl_27 + photoFile.getAbsolutePath());
							}

							fos = new FileOutputStream(photoFile);

							byte[] buffer = new byte[4096];
							int size = 0;

							// Copies the response to the .jpg file in 4096-byte chunks until end
							// of stream.
							while ((size = photoStream.read(buffer)) != -1)
							{
								fos.write(buffer, 0, size);
							}

							urlStream.close();
							photoStream.close();
							fos.close();
							
							// Validation runs after all streams are closed, so the complete file
							// is decoded; an invalid file is deleted and ImagePath keeps its
							// remote URL.
							boolean isallright = validateImage(photoFile.getAbsolutePath());
							if (isallright == false)
							{
								if (photoFile.exists())
								{
									photoFile.delete();
									if (logger.isLoggable(Level.FINE))
									{
										logger
											.fine(LogMessages.PeopleServiceImpl_27
												+ photoFile.getAbsolutePath());
									}
								}
							}
							else
							{
								// the photo has been downloaded from the URL
								di.put("ImagePath", photoFile.getAbsolutePath());
								pFinal.setDirectoryInfo(di);
							}
							// The person file is saved whether or not the image was valid, which
							// persists the recorded attempt time.
							PeopleCacheMgr.getInstance().savePersonFile(pFinal);
						}
						catch (Exception ex)
						{
							// Any failure is logged with the URL, open streams are closed quietly,
							// and the job still reports OK.
							if (logger.isLoggable(Level.WARNING))
							{
								String msg = NLS.bind(LogMessages.warn_exGettingPhoto, photoURL);
								logger.log(Level.WARNING, msg, ex);
							}
							if (urlStream != null)
							{
								try
								{
									urlStream.close();
									urlStream = null;
								}
								catch (IOException e)
								{
								}
							}
							if (photoStream != null)
							{
								try
								{
									photoStream.close();
									photoStream = null;
								}
								catch (IOException e)
								{
								}
							}
							if (fos != null)
							{
								try
								{
									fos.close();
									fos = null;
								}
								catch (IOException e)
								{
								}
							}
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		getPhotoUrl.schedule();
	}
	
	private boolean validateImage(String photoFullPath)
	{
		boolean result = false;
		Image image = null;
		URL fullPhotoURL = null;
		try
		{
			// Builds a file URL from the absolute path; a MalformedURLException counts as an
			// invalid image.
			fullPhotoURL = new URL("file:///" + photoFullPath);
		}
		catch (MalformedURLException e)
		{
			return false;
		}
		ImageDescriptor desc = ImageDescriptor.createFromURL(fullPhotoURL);
		if (desc != null)
		{
			try
			{
				image = desc.createImage(false);
				result = true;
			}
			catch (Exception e)
			{
				result = false;
			}
			finally
			{
				// The decoded image is disposed at once; only whether decoding went through
				// matters here.
				if (image != null)
				{
					image.dispose();
					image = null;
				}
			}
		}
		return result;
	}

	/*
	 * Check to see if the minimum amount of time has expired since the last photo lookup attempt. The buffer time
	 * interval is taken from the prefs.
	 */
	public synchronized boolean canDownloadImage(com.ibm.collaboration.realtime.people.Person person)
	{
		// Example: with a 300-second buffer and a last attempt at T, a check at T+120 s returns
		// false and one at T+301 s returns true; no record, or a buffer of zero or less, always
		// allows a download.
		boolean ret = true;
		int bufferSecs = PeoplePlugin.getDefault().getUserPhotoLookupBufferSecs();
		String nextLookupTS = (String) ((PersonInternal) person).getData(LAST_PHOTO_LOOKUP_ATTEMPT);
		if ( nextLookupTS != null && bufferSecs > 0 ) 
		{
			long last = Long.parseLong(nextLookupTS);
			if ( System.currentTimeMillis() < last + (bufferSecs * 1000))
			{
				ret = false;
			}
		}
		return ret;
	}
	
	public void cachePerson( com.ibm.collaboration.realtime.people.Person person )
	{
		// Puts the person into the perma cache directly, without looking it up or watching it.
		PeopleCacheMgr.getInstance().permaCache( person );
	}

	/*
	 * @param persons the array of persons to invite
	 */

	@Override
	public void createNwayInvite(com.ibm.collaboration.realtime.people.Person[] persons)
	{
		// Shows the invite dialog with no topic.
		createNway(persons, true, null);
	}

	/*
	 * @param persons the array of persons to invite
	 * @param inviteTopic the topic of the chat
	 */

	public void createNwayInvite(com.ibm.collaboration.realtime.people.Person[] persons,
		String inviteTopic)
	{
		// Shows the invite dialog with the given topic.
		createNway(persons, true, inviteTopic);
	}

	/*
	 * @param persons the array of persons to start conversation with
	 * Starts a many to many chat with only those persons in the array who can accept a chat and are not external.
	 */
	public void startNway(com.ibm.collaboration.realtime.people.Person persons[], String inviteTopic)
	{
		// Skips the dialog and posts the invite message directly.
		createNway(persons, false, inviteTopic);
	}

	private void createNway(com.ibm.collaboration.realtime.people.Person[] persons, boolean useInviteDialog,
		String inviteTopic)
	{
		String communityId = null;
		String thisCommunityId = null;
		List<com.ibm.collaboration.realtime.people.Person> m2mConnectionList = new ArrayList<com.ibm.collaboration.realtime.people.Person>();
		List<com.ibm.collaboration.realtime.people.Person> m2mInviteConnectionList = new ArrayList<com.ibm.collaboration.realtime.people.Person>();
		// The log buffer exists only when FINER is enabled, and every append below is guarded by
		// the same check.
		StringBuffer perLog = null;
		if (logger.isLoggable(Level.FINER))
		{
			perLog = new StringBuffer();
		}
		for (int i = 0; i < persons.length; i++)
		{
			com.ibm.collaboration.realtime.people.Person person = persons[i];
			// Internal persons who can accept a chat go to the chat list, and the first of them
			// fixes the community; external persons are never invited.
			if (PeopleUtil.canAcceptChat(person) && (!person.isExternal()))
			{
				if (logger.isLoggable(Level.FINER))
				{
					perLog.append(NLS.bind(LogMessages.PeopleServiceImpl_42, person.getContactId(), person.getName()));
				}
				m2mConnectionList.add(person);
				thisCommunityId = person.getCommunityId();
				if (communityId == null)
				{
					communityId = thisCommunityId;
				}
			}
			else
				if (liveNwayInvite)
				{
					if (!person.isExternal())
					{
						m2mInviteConnectionList.add(person);
						if (logger.isLoggable(Level.FINER))
						{
							perLog.append(NLS.bind(LogMessages.PeopleServiceImpl_43, person.getContactId(), person.getName()));
						}
					}
					else
					{
						if (logger.isLoggable(Level.FINER))
						{
							perLog.append(NLS.bind(LogMessages.PeopleServiceImpl_44, person.getContactId(), person.getName()));
						}
					}
				}
				else
				{
					if (logger.isLoggable(Level.FINER))
					{
						perLog.append(NLS.bind(LogMessages.PeopleServiceImpl_45, person.getContactId(), person.getName()));
					}
				}
		}
		// FINEST being loggable implies FINER is loggable, so the buffer exists when this line
		// runs.
		if (logger.isLoggable(Level.FINEST))
		{
			logger.log(Level.FINEST, NLS.bind(LogMessages.PeopleServiceImpl_46, persons.length, perLog.toString()));
		}

		// Only invite persons from the community of the first person that can accept a chat.
		List<String> namesToInvite = new ArrayList<String>();
		Iterator<com.ibm.collaboration.realtime.people.Person> iter = m2mConnectionList.iterator();
		while (iter.hasNext())
		{
			com.ibm.collaboration.realtime.people.Person person = iter.next();
			String personCommunityId = person.getCommunityId();
			// Example: A (comm1, can chat), B (comm2, can chat) and C (comm1, offline, internal)
			// with live invites give namesToInvite [A], otherinvtes [C] and connection comm1.
			if (communityId.equals(personCommunityId))
			{
				namesToInvite.add(person.getContactId());
			}
		}
		
		// Only take first live communityID and the contactIds for invite dialog
		List<String> namesToInvite1 = null;
		if (liveNwayInvite)
		{
			namesToInvite1 = new ArrayList<String>();
			// When nobody could accept a chat, the community comes from the first person on the
			// live-invite list instead.
			if (communityId == null && !m2mInviteConnectionList.isEmpty())
			{
				communityId = m2mInviteConnectionList.get(0).getCommunityId();
			}
			
			iter = m2mInviteConnectionList.iterator();
			while (iter.hasNext())
			{
				com.ibm.collaboration.realtime.people.Person person = iter.next();
				String personCommunityId = person.getCommunityId();
				if (communityId.equals(personCommunityId))
				{
					namesToInvite1.add(person.getContactId());
				}
			}
		}

		// The default community is used when neither list supplied one.
		if (communityId == null)
		{
			CommunityInternal cm = CommunityUtil
				.getDefaultCommunity();
			communityId = cm.getId();
		}
		if (useInviteDialog)
		{
			MessageEvent evt4 = new MessageEvent(MessageEventConstants.ManyToManyShowInviteDialog);
			evt4.setProperty("namestoinvite", namesToInvite);
			evt4.setProperty("connectionUID", communityId);
			evt4.setProperty("otherinvtes", namesToInvite1);

			if (inviteTopic != null)
			{
				evt4.setProperty("inviteTopic", inviteTopic);
			}
			MessageProcessor.getInstance().postMessageEvent(evt4);
		}
		else
		{
			ManyToManyInviteOthersMessage msg = new ManyToManyInviteOthersMessage();
			msg.setInviteList(namesToInvite.toArray(new String[namesToInvite.size()]));
			msg.setCommunityId(communityId);
			// The direct invite message always carries a topic, an empty string when none was
			// given.
			if (inviteTopic == null)
				inviteTopic = "";
			msg.setInviteTopic(inviteTopic);
			msg.post();
		}
	}

	public void createConversation(com.ibm.collaboration.realtime.people.Person person)
	{
		// Branches are tried in order: chat possible, offline chat allowed, do-not-disturb status,
		// and finally a failure event that carries the reason text.
		if (PeopleUtil.canAcceptChat(person))
		{
			// Only the first branch records the create.conversation performance event.
			if (PerformanceMgr.trackPerformanceEvents())
			{
				PerformanceMgr.trackPerformanceEvent("create.conversation",
					System.currentTimeMillis());
			}
			if (chatLogger.isLoggable(Level.FINE))
				chatLogger.fine(NLS.bind(LogMessages.PeopleServiceImpl_8, person));

			MessageEvent evt = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
			evt.setSourceID(this.getClass().getName());
			evt.setProperty("connectionUID", person.getCommunityId());
			evt.setProperty("partnerUID", person.getId());
			evt.setProperty("partnerID", person.getContactId());
			evt.setProperty("forceFocus", Boolean.TRUE);
			evt.setProperty("isImOpen", Boolean.FALSE);
			MessageProcessor.getInstance().postMessageEvent(evt);
		}
		else if (PeoplePlugin.getDefault().canOfflineChatWith(person))
		{
			if (chatLogger.isLoggable(Level.FINE))
				chatLogger.fine(NLS.bind(LogMessages.sendOfflineChatWindowEvent, person));
			// Offline chat goes through an ImTextConnectionOpenMessage flagged offlineChat rather
			// than the open event used by the other branches.
			ImTextConnectionOpenMessage cmi = new ImTextConnectionOpenMessage();
			cmi.setCommunityId(person.getCommunityId());
			cmi.setPartnerContactId(person.getContactId());
			cmi.setLocalContactId(person.getId());
			cmi.setProperty("offlineChat", Boolean.TRUE);
			cmi.setProperty("isImOpen", Boolean.FALSE);
			cmi.post();
		}
		else if (PeopleUtil.isStatusDND(person))
		{
			if (chatLogger.isLoggable(Level.FINE))
			{
				chatLogger.fine(NLS.bind(LogMessages.PeopleServiceImpl_8, person));
			}

			// A do-not-disturb person still gets the same focused open event as the first branch.
			MessageEvent evt = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
			evt.setSourceID(this.getClass().getName());
			evt.setProperty("connectionUID", person.getCommunityId());
			evt.setProperty("partnerUID", person.getId());
			evt.setProperty("partnerID", person.getContactId());

			evt.setProperty("forceFocus", Boolean.TRUE);
			evt.setProperty("isImOpen", Boolean.FALSE);
			MessageProcessor.getInstance().postMessageEvent(evt);
		}
		else
		{
			if (chatLogger.isLoggable(Level.FINE))
				chatLogger.fine("Failed to create conversation with [" + person + "]");

			MessageEvent evt = new MessageEvent(MessageEventConstants.ImTextConnectionOpenFailed);
			evt.setSourceID(this.getClass().getName());
			evt.setProperty("connectionUID", person.getCommunityId());
			evt.setProperty("partnerUID", person.getId());
			evt.setProperty("partnerID", person.getContactId());
			evt.setProperty("message", PeopleUtil.getCannotAcceptChatMsg(person));
			MessageProcessor.getInstance().postMessageEvent(evt);
		}
	}

	private PersonCacheJobAdapter getPersonCacheJobAdapter()
	{
		if (jobAdapter == null)
		{
			jobAdapter = new PersonCacheJobAdapter();
		}
		return jobAdapter;
	}

	@Override
	public void cleanPersonCache(long delay)
	{
		// A one-off run: no job adapter is attached, so it does not reschedule itself.
		Job cache = new PersonCacheMonitor();
		cache.setSystem(true);
		cache.schedule(delay);
	}

	protected void monitorPersonCache()
	{
		if (!isPersonCacheMonitored)
		{
			// Starts the periodic chain; each run's done callback schedules the next after the
			// plugin's monitor interval.
			schedulePersonCacheMonitor();
			isPersonCacheMonitored = true;
		}
	}

	private void schedulePersonCacheMonitor()
	{
		long interval = PeoplePlugin.getDefault()
			.getPersonCacheMonitorInterval();
		schedulePersonCacheMonitor(interval);
	}

	private void schedulePersonCacheMonitor(long delay)
	{
		Job cache = new PersonCacheMonitor();
		// The shared adapter is attached to every monitor job in the chain, and its done callback
		// detaches it from the finished job.
		cache.addJobChangeListener(getPersonCacheJobAdapter());
		cache.setSystem(true);
		cache.schedule(delay);
	}

	/*
	 * Applies a changed "MaxSubscribes" policy with a value greater than -1 to the community's watch context. If the
	 * current subscription count exceeds the new limit, a job is scheduled to resolve and un-watch the excess.
	 */
	private void handlePolicyChanged(MessageEvent evt)
	{
		String policyName = (String) evt.getProperty("policyKey");
		if ("MaxSubscribes".equals(policyName))
		{
			Integer newLimit = (Integer) evt.getProperty("policyValue");
			// Unlike getWatchLimit, a value of 0 is accepted here; -1 and below, or a missing
			// value, change nothing.
			if (newLimit != null && newLimit.intValue() > -1)
			{
				String communityId = (String) evt.getProperty("connectionUID");
				WatchContext context = getWatchContext(communityId);
				context.watchLimit = newLimit;
				// The job it schedules reads the limit through getWatchContext, which recomputes
				// it from the policy cache when it runs.
				if (context.isWatchLimitExceeded())
				{
					scheduleWatchLimitExceededJob(communityId);
				}
			}
		}
	}

	protected void resetWatchContext(String communityId)
	{
		WatchContext context = getWatchContext(communityId);
		if (context != null)
		{
			// Sets the limit to -1, which turns off both limit checks until the next
			// getWatchContext call recomputes it.
			context.watchLimit = -1;
		}
	}

	public void setWatchLimitExceededPersonSorter(WatchLimitExceededPersonSorter watchLimitExceededSorter)
	{
		this.watchLimitExceededSorter = watchLimitExceededSorter;
	}

	/*
	 * Consumers can set a 'sorter' object on the service which is used to sort objects by watch priority - i.e. those
	 * objects listed in order of least likelihood to need to be watched, are returned in a list in the same order. If no
	 * sorter is specified then the default sorter is used (simply comparing the last time each person object had a
	 * presence watch request issued)
	 */
	private class WatchLimitExceededJob extends Job
	{
		/**
		 * The community whose context this job trims; getWatchLimitExceededJob also uses it to
		 * find the pending job again.
		 */
		String communityId;

		WatchLimitExceededJob(String communityId)
		{
			super("WatchLimitExceededJob");
			this.communityId = communityId;
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			// The whole pass holds the service lock, so watchPerson and ignorePerson on other
			// threads cannot change the counts midway.
			synchronized (PeopleServiceImpl.this)
			{
				WatchContext context = getWatchContext(communityId);
				// Example: 205 watched with limit 200 gives 5 persons to drop; fewer or equal
				// watched persons make the run do nothing.
				int ignoreCount = context.getWatchCount() - context.watchLimit;
				if (ignoreCount > 0)
				{
					List<com.ibm.collaboration.realtime.people.Person> unwatched = getPersonsToIgnore(ignoreCount);
					for (com.ibm.collaboration.realtime.people.Person p : unwatched)
					{
						sendWatchLimitExceededEvent(p);
						// Each person is unwatched before being parked, and the removal frees no
						// slot until the count falls below the limit (204, 203, … 200 stays >=
						// 200), so no parked person is pulled back in during the pass.
						ignorePerson(p);
						context.addToUnwatchedList(p);
						if (p instanceof PersonImpl)
						{
							((PersonImpl) p).removedFromWatchList();
							((PersonImpl) p).setStatus(-1);
						}
					}
				}
			}
			return Status.OK_STATUS;
		}

		/*
		 * Get a list of persons that should be ignored, such that the 'ignoreCount' number of top people are returned
		 * in an array.
		 */
		private List<com.ibm.collaboration.realtime.people.Person> getPersonsToIgnore(int ignoreCount)
		{
			List<com.ibm.collaboration.realtime.people.Person> ret = new ArrayList<com.ibm.collaboration.realtime.people.Person>(ignoreCount);
			List<? extends com.ibm.collaboration.realtime.people.Person> sorted = null;
			if (watchLimitExceededSorter != null)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(NLS.bind(LogMessages.PeopleServiceImpl_9, watchLimitExceededSorter.getClass().getName()));
				}
				sorted = watchLimitExceededSorter.getPersonsToIgnore(communityId);
			}
			else
			{
				sorted = getPersonsSortByLastWatchRequest();
			}
			// The first ignoreCount persons of the sorted list are taken; the local user is
			// skipped and the count grows by one, so with 3 to drop and [x, me, y, z] the result
			// is x, y, z.
			for (int i = 0; i < ignoreCount; i++)
			{
				com.ibm.collaboration.realtime.people.Person p = sorted.get(i);
				// Always allow the local person to be watched.
				if (!isMe(p))
				{
					ret.add(p);
				}
				else
				{
					// Must increment the ignore count if we swap the local person out of the list.
					ignoreCount++;
				}
			}
			return ret;
		}

		/*
		 * Get a list of watched persons - sorted using the default person-watch-request comparator.
		 */
		private List<PersonImpl> getPersonsSortByLastWatchRequest()
		{
			// Only watched persons are considered, and each cached person of the community is
			// assumed to be a PersonImpl.
			com.ibm.collaboration.realtime.people.Person[] sub = PeopleServiceImpl.this.getPersonsByCommunity(communityId);
			List<PersonImpl> ret = new ArrayList<PersonImpl>(sub.length);
			for (com.ibm.collaboration.realtime.people.Person p : sub)
			{
				if (((PersonImpl) p).isWatched())
				{
					ret.add((PersonImpl) p);
				}
			}
			// Ascending order puts the oldest last watch request first, so those persons are
			// dropped first.
			Collections.sort(ret, PersonWatchRequestComparator.getInstance());
			return ret;
		}

		public boolean belongsTo(Object family)
		{
			// Any PeopleServiceImpl family matches, which lets Job.getJobManager().find(service)
			// return the limit jobs of all communities.
			if (family instanceof PeopleServiceImpl)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Per-community record of the ids currently subscribed, the persons parked while over the
	 * limit, and the limit itself (-1 means unlimited); its lists are changed only from
	 * synchronized service methods or from the limit job while it holds the service lock.
	 */
	private class WatchContext
	{
		String communityId;
		List<String> watchedPersonIds;
		List<com.ibm.collaboration.realtime.people.Person> unwatchedPersons;
		int watchLimit;

		WatchContext(String communityId, int watchLimit)
		{
			this.communityId = communityId;
			this.watchLimit = watchLimit;
			this.unwatchedPersons = new ArrayList<com.ibm.collaboration.realtime.people.Person>();
			if (-1 == watchLimit)
			{
				// Only the initial list capacity depends on the limit: 500 when unlimited, the
				// limit itself otherwise.
				this.watchedPersonIds = new ArrayList<String>(500);
			}
			else
			{
				this.watchedPersonIds = new ArrayList<String>(watchLimit);
			}
		}

		void addToWatchList(com.ibm.collaboration.realtime.people.Person person)
		{
			// Duplicate ids are ignored, and a person joining the watch list also leaves the
			// parked list.
			if (!watchedPersonIds.contains(person.getId()))
			{
				watchedPersonIds.add(person.getId());
				removeFromUnwatchedList(person);
			}
		}

		void removeFromWatchList(com.ibm.collaboration.realtime.people.Person person)
		{
			if (watchedPersonIds.remove(person.getId()))
			{
				// A freed slot goes to one parked person when the count drops below the limit;
				// with limit -1 the test is never true, so unlimited contexts never pull from the
				// queue.
				if (getWatchCount() < watchLimit)
				{
					PersonInternal unwatched = getUnwatchedPerson();
					if (unwatched != null)
					{
						watchPerson(unwatched);
					}
				}
			}
		}

		void addToUnwatchedList(com.ibm.collaboration.realtime.people.Person person)
		{
			// Membership uses Person.equals, so the same person is parked at most once.
			if (!unwatchedPersons.contains(person))
			{
				unwatchedPersons.add(person);
			}
		}

		void removeFromUnwatchedList(com.ibm.collaboration.realtime.people.Person person)
		{
			if (unwatchedPersons.contains(person))
			{
				unwatchedPersons.remove(person);
			}
		}

		PersonInternal getUnwatchedPerson()
		{
			PersonImpl p = null;
			if (watchLimitExceededSorter != null)
			{
				// When a sorter is set, it reorders the parked list in place; otherwise persons
				// come out in the order they were parked.
				watchLimitExceededSorter.sortByWatchLimitPriority(unwatchedPersons);
			}
			while (unwatchedPersons.size() > 0 && p == null)
			{
				// Remove first person from list - sorted in ignore-priority order.
				p = (PersonImpl) unwatchedPersons.remove(0);
				// Parked persons that are already watched are discarded and the next one is tried;
				// null comes back when the list runs out.
				if (p != null && p.isWatched())
				{
					p = null;
				}
			}
			return p;
		}

		int getWatchCount()
		{
			return watchedPersonIds.size();
		}

		boolean isWatchLimitExceeded()
		{
			boolean exceeded = false;
			if (watchLimit > -1)
			{
				exceeded = (getWatchCount() > watchLimit);
			}
			return exceeded;
		}

		boolean isWatchLimitReached()
		{
			boolean reached = false;
			if (watchLimit > -1)
			{
				reached = (getWatchCount() >= watchLimit);
			}
			return reached;
		}
	}


	private class PersonCacheJobAdapter extends JobChangeAdapter
	{
		public PersonCacheJobAdapter()
		{
			super();
		}

		/*
		 * The passed event represents the completion of a person cache monitor job, so we simply reschedule it.
		 */
		public void done(IJobChangeEvent event)
		{
			// The finished job is detached from the adapter and a new monitor job is scheduled,
			// which keeps the periodic chain going.
			PersonCacheMonitor job = (PersonCacheMonitor) event.getJob();
			job.removeJobChangeListener(this);
			schedulePersonCacheMonitor();
		}
	}

	private static class PersonWatchRequestComparator implements Comparator<PersonImpl>
	{
		/**
		 * Stateless, so one shared instance serves every sort.
		 */
		private static PersonWatchRequestComparator comparator = new PersonWatchRequestComparator();

		PersonWatchRequestComparator()
		{
		}

		static PersonWatchRequestComparator getInstance()
		{
			return comparator;
		}

		@Override
		public int compare(PersonImpl p1, PersonImpl p2)
		{
			// Compares last watch request times ascending; equal times give 0.
			long p1LastWatchTime = p1.getLastWatchRequest();
			long p2LastWatchTime = p2.getLastWatchRequest();
			int result = 0;
			if (p1LastWatchTime < p2LastWatchTime)
			{
				result = -1;
			}
			else if (p1LastWatchTime > p2LastWatchTime)
			{
				result = 1;
			}
			else if (p1LastWatchTime == p2LastWatchTime)
			{
				result = 0;
			}
			return result;
		}
	}

	private class MessageEventMgr extends MessageEventAdapter
	{
		public boolean handleMessageEvent(MessageEvent messageEvent)
		{
			boolean processed = false;
			// Only PolicyChanged events are handled and reported as processed; all other events
			// return false.
			if (messageEvent.matches(MessageEventConstants.PolicyChanged))
			{
				handlePolicyChanged(messageEvent);
				processed = true;
			}
			return processed;
		}
	}

	private class PersonCacheMonitor extends Job
	{
		PersonCacheMonitor()
		{
			super("PersonCacheMonitor");
		}

		
		protected IStatus run(IProgressMonitor monitor)
		{
			// Nothing happens when the cache is empty.
			com.ibm.collaboration.realtime.people.Person[] people = getPersons();

			if (people == null || people.length == 0)
			{
				return Status.OK_STATUS;
			}

			if (logger.isLoggable(Level.FINER))
			{
				logger.finer(LogMessages.PeopleServiceImpl_38);
			}
			boolean removedAny = false;
			for (int i = 0; i < people.length; i++)
			{
				com.ibm.collaboration.realtime.people.Person p = people[i];
				if (p instanceof PersonImpl)
				{
					PropertyChangeListener[] listeners = ((PersonImpl) p).getPropertyChangeListeners();
					// A person is removed only when it is a PersonImpl with no property change
					// listeners that is neither a telephone number, anonymous, nor the local
					// person of its community, where the last check is by reference.
					if ((listeners == null || listeners.length == 0) && !((PersonImpl) p).isTelephoneNumber() && !((PersonImpl) p).isAnonymous()
							&& p != PeopleUtil.getLocalPerson(CommunityUtil.getCommunity(p.getCommunityId())))
					{
						if (logger.isLoggable(Level.FINE))
						{
							logger.log(Level.FINE, NLS.bind(LogMessages.PeopleServiceImpl_39, p.getContactId()));
						}

						// Goes through the single-person remove with files deleted and cleanup
						// off, so the alert check there can still keep the person.
						remove(p);
						removedAny = true;
					}
				}
			}
			if (!removedAny)
			{
				if (logger.isLoggable(Level.FINER))
				{
					logger.finer(LogMessages.PeopleServiceImpl_41);
				}
			}
			return Status.OK_STATUS;
		}
	}
	
	public void addPersonListener(PersonListener listener)
	{
		registerPersonListener( listener );
	}
	
	public void removePersonListener(PersonListener listener)
	{
		unregisterPersonListener( listener );
	}
	
	public boolean resetGatewayCommunity(com.ibm.collaboration.realtime.people.Person person, String communityId, long resubscribeDelay)
	{
		// Returns true only when a PersonImpl's gateway community was changed.
		boolean ret = false;
		boolean needsReset = false;
		// A new non-null value that differs, or a null value replacing a set one, triggers a
		// reset; an equal value, or null replacing null, does nothing.
		if ( communityId != null )
		{
			if ( !communityId.equals(person.getGatewayCommunity() ) )
			{
				needsReset = true;
			}
			else
			{
				if ( logger.isLoggable(Level.FINE) )
				{
					logger.fine( NLS.bind("Not resetting gateway community for [{0}] because existing value matches new value [{1}]", person.getId(), communityId) );
				}
			}
		}
		else if ( person.getGatewayCommunity() != null )
		{
			needsReset = true;
		}
		if ( needsReset )
		{
			if ( person instanceof PersonImpl )
			{
				if ( logger.isLoggable(Level.FINE) )
				{
					logger.fine( NLS.bind("Resetting gateway community for [{0}] from [{1}] to [{2}]", new String[] { person.getId(), person.getGatewayCommunity(), communityId }) );
				}
				((PersonImpl)person).setGatewayCommunity(communityId);
				ret = true;
				// A delay of -1 or less changes the value without resubscribing; 0 resubscribes on
				// this thread and larger values in a background job.
				if ( resubscribeDelay > -1 )
				{
					resubscribe( ((PersonImpl)person), resubscribeDelay);
				}
			}
		}
		return ret;
	}

	public boolean resetExternalAttribute(com.ibm.collaboration.realtime.people.Person person, long resubscribeDelay)
	{
		boolean ret = false;
		boolean curr = person.isExternal();
		// Only PersonImpl instances are changed; any other person returns false untouched.
		if ( person instanceof PersonImpl )
		{
			if ( logger.isLoggable(Level.FINE) )
			{
				logger.fine( NLS.bind("Resetting external flag for [{0}] from [{1}] to [{2}]", new Object[] { person.getId(), curr, !curr }) );
			}
			
			try
			{
				
				PersonImpl pi = ((PersonImpl)person);
				
				// unsubscribe & remove current cache entry
				ignorePerson(person);
				PeopleCacheMgr.getInstance().removePerson( person.getId(), true );
				
				// toggle the flag and re-add the new entry
				pi.setIsExternal(!pi.isExternal());
				PeopleCacheMgr.getInstance().addPerson( pi.getId(), pi );
				ret = true;
				resubscribe( pi, resubscribeDelay);
			}
			catch (IOException e)
			{
				// An IOException from the cache removal is logged and false is returned.
				logger.warning( NLS.bind("Unable to reset the external flag from [{0}] to [{1}] for user [{2}]", new Object[] { curr, !curr, person.getId()}) );
			}
		}
		return ret;
	}
	
	public void resubscribe(final PersonInternal person, long delayMillisecs)
	{
		// A positive delay schedules a system job, zero resubscribes on the calling thread, and a
		// negative delay does nothing.
		if ( delayMillisecs > 0 )
		{
			if ( logger.isLoggable(Level.FINE) )
			{
				logger.fine( NLS.bind("Resubsribing to [{0}] with delay [{1}]", person.getId(), delayMillisecs ));
			}
			
			Job job = new Job("resubscribeJob")
			{
				public IStatus run(IProgressMonitor monitor)
				{
					resubscribe(person);
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.schedule(delayMillisecs);
		}
		else if ( delayMillisecs == 0 )
		{
			resubscribe(person);
		}
	}
	
	public boolean resubscribe(PersonInternal person)
	{
		if ( logger.isLoggable(Level.FINE) )
		{
			logger.fine( NLS.bind("Resubscribing to person [{0}]", person.getId() ));
		}
		// Unsubscribing first drops the cached RTC Person, so watchPerson builds a new one on the
		// current session; the result is whatever watchPerson returns.
		ignorePerson(person);
		return watchPerson(person);
	}
	
	public void resetDirectoryInfo(DirectoryInfo directoryInfo, PersonInternal person, boolean persist)
	{
		if ( directoryInfo != null && person != null )
		{
			if ( logger.isLoggable(Level.FINE) )
			{
				logger.fine( NLS.bind("Resetting directory info for {0}", person ));
			}
			
			// set the last update time and set the directory information for the person
			directoryInfo.put("lastUpdate", String.valueOf(System.currentTimeMillis()));
			person.setDirectoryInfo(directoryInfo);
			
			if ( persist )
			{
				PeopleCacheMgr.getInstance().savePerson(person);		
			}
			
			// Listeners are told through the registered service instance with an event of type 4,
			// whether or not the data was persisted.
			PersonEvent event = new PersonEvent(this, 4, person);
			PeopleServiceImpl.getInstance().notifyPersonListeners( event );			
		}
	}
	
	public boolean setPersonImage( String photoPath, com.ibm.collaboration.realtime.people.Person person )
	{
		boolean ret = false;
		
		File photoFile = new File( photoPath );
		// A missing source file returns false and changes nothing.
		if ( !photoFile.exists() )
		{
			return false;
		}
		
		try
		{
			// get the target file
			File targetFolder = PeopleCacheMgr.getInstance().getCommunityFolder( person.getCommunityId() );
			// Targets the same .jpg name in the community folder that requestImageDownload writes,
			// so a set image and a downloaded one share a file.
			String photoName = PeopleCacheMgr.getInstance().getPersonFileName( targetFolder, person.getContactId(), true );			
			
			// create the target file
			File targetFile = new File(targetFolder, photoName + ".jpg");
			if ( !targetFile.exists() )
			{
				targetFile.createNewFile();
			}

			// copy the file into the person's private cache folder
			if ( FileUtils.copy( photoFile, targetFile) )
			{
				person.getDirectoryInfo().put("ImagePath", targetFile.getAbsolutePath());
				ret = true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logger.warning("There Exception when getPersonFile Name");
		}
		return ret;
	}

	private void setAuthentication(CommunityConfig config, URLConnection urlConnection) 
	{
		// A null config adds neither the token cookie nor Basic credentials.
		if (config == null)
		{
			return;
		}
		
		String authToken = config.getLoginToken();
		String authTokenType = config.getLoginTokenType();
		
		if (logger.isLoggable(Level.FINER))
	  	{
	  		logger.finer(String.format("auth token type [%s]", authTokenType));
	  	}
		if (isEmpty(authTokenType))
		{
			if (logger.isLoggable(Level.FINER))
		  	{
		  		logger.finer(String.format("invalid token type"));
		  	}
		}
		else if (isEmpty(authToken))
		{
			if (logger.isLoggable(Level.FINER))
		  	{
		  		logger.finer(String.format("invalid token"));
		  	}
		}
		else
		{
			StringBuilder cookie = new StringBuilder();
			// A cookie is built only for the two recognised token type names, compared
			// case-insensitively; any other type logs a warning and sends no cookie.
			if (authTokenType.equalsIgnoreCase("LtpaToken")) 
			{
				cookie.append("LtpaToken=" + authToken);
			}
			else if (authTokenType.equalsIgnoreCase("LtpaToken2"))
			{
				cookie.append("LtpaToken2=" + authToken);
			}
			else if (logger.isLoggable(Level.WARNING))
			{
				logger.warning("unknown token type");
			}

			if (!isEmpty(cookie.toString())) 
			{
				urlConnection.addRequestProperty("Cookie", cookie.toString());
			}
		}
		// Stored credentials are fetched on every call, and a Basic Authorization header is added,
		// alongside any cookie, when both name and password are non-empty.
		retrievePassword();
		if (!isEmpty(authUserName) && !isEmpty(authPassword))
		{
			// set the auth header
			byte[] key = (authUserName + ":" + authPassword).getBytes();
			// The name and password are joined with a colon and Base64-encoded as HTTP Basic
			// requires, and the byte array is zeroed afterwards so the joined credential does not
			// stay in it.
			String base64credentials = new String(encodeChars(CommunityUtil.toCharArray( key)));
			CommunityUtil.zeroMemory( key );
			
			String basicAuth = "Basic " + base64credentials;
			urlConnection.addRequestProperty("Authorization", basicAuth);		
		}
		if (logger.isLoggable(Level.FINER))
	  	{
	  		// Logs only whether each header is present, never its value.
	  		logger.log(Level.FINER, "Cookie set: " + (urlConnection.getRequestProperty("Cookie") != null) + "\n"
	        + "Authorization set: " + (urlConnection.getRequestProperty("Authorization") != null));
	  	}
	}

	private static boolean isEmpty( String value )
	{
		// Treats null and the zero-length string the same.
		if ( value == null || value.length() == 0 )
		{
			return true;
		}
		return false;
	}
	
	char[] encodeChars( char[] in )
	{
		// Null input gives null and an empty array is returned as is; otherwise chars become
		// bytes, are Base64-encoded and become chars again, with both intermediate byte arrays
		// zeroed.
		char[] ret = null;
		if ( in != null )
		{
			if ( in.length == 0 )
			{
				ret = in;
			}
			else
			{								
				byte[] ba = CommunityUtil.toByteArray(in);
				byte[] bo = Base64.encodeByteArray( ba );
				ret = CommunityUtil.toCharArray(bo);				
				CommunityUtil.zeroMemory(ba);
				CommunityUtil.zeroMemory(bo);
			}
		}
		return ret;
	}
	
	private void retrievePassword()
    {
    	ICredentialStoreMgr instance = CredentialStoreUtil.getCredentialStoreMgr();
    	// Both values come from the credential store under fixed key names and are replaced on
    	// every call.
    	authUserName = instance.retrievePassword("bizcard_auth_username");
    	authPassword = instance.retrievePassword("bizcard_auth_password");
    	
    	if (logger.isLoggable(Level.FINE)) 
		{
			logger.fine("Retrieved password for user - " + authUserName);
		} 

    	// Missing entries become empty strings, which setAuthentication treats as absent, so no
    	// Authorization header is sent.
    	if ( authUserName == null )
    	{
    		authUserName = "";
    	}
    	
    	if ( authPassword == null )
    	{
    		authPassword = "";
    	}

    }

}
