package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.presence.SubscribeEvent;
import com.ibm.collaboration.realtime.presence.person.ContactCapabilityEvent;
import com.ibm.collaboration.realtime.presence.person.ContactChangedEvent;
import com.ibm.collaboration.realtime.presence.person.ContactEvent;
import com.ibm.collaboration.realtime.presence.person.ContactLocationEvent;
import com.ibm.collaboration.realtime.presence.person.ContactRemovedEvent;
import com.ibm.collaboration.realtime.presence.person.ContactStatusEvent;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.ibm.collaboration.realtime.presence.person.PersonAttributeEvent;
import com.ibm.collaboration.realtime.presence.person.PersonEvent;
import com.ibm.collaboration.realtime.presence.person.PersonGroupEvent;
import com.ibm.collaboration.realtime.presence.person.PersonGroupListener;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Listener for Person Group updates
 */
public class PersonGroupAdapter implements PersonGroupListener {
	private final static Logger logger = Logger.getLogger(PersonGroupAdapter.class.getPackage().getName());

	/**
	 * The group whose membership this adapter keeps in step with presence events.
	 */
	private final PublicGroupImpl publicGroup;
	public PersonGroupAdapter(PublicGroupImpl publicGroup) {
		this.publicGroup = publicGroup;
	}
	
	private final static String PREF_ADD_GROUP_MEMBER_JOB_DELAY = "addGroupMemberJobDelay";
	private final static String PREF_ADD_MEMBER_NUMBER_EACH_BATCH = "addMemeberNumberEachBatch";

	/**
	 * Both preferences are read once, when the class loads, so later changes take effect only
	 * after a restart.
	 */
	private static int addGroupMemeberJobDelay = PeopleApiPlugin.getDefault().getPrefAsInt(PREF_ADD_GROUP_MEMBER_JOB_DELAY);
	
	private static int addMemeberNumberEachBatch = PeopleApiPlugin.getDefault().getPrefAsInt(PREF_ADD_MEMBER_NUMBER_EACH_BATCH);

	static {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("Set addGroupMemberJobDelay as: ").append(addGroupMemeberJobDelay).toString());
			logger.fine(new StringBuilder("Set addMemeberNumberEachBatch as: ").append(addMemeberNumberEachBatch).toString());
		}
	}
	
	/**
	 * This method initializes the Group as soon as a snapshot of the membership is received.
	 */
	public void groupSnapshotReceived(PersonGroupEvent personGroupEvent) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder(String.valueOf(LogMessages.PersonGroupAdapter_0)).append(publicGroup).toString());
		}
		final Person[] personsEvent = personGroupEvent.getPersons();
		final ArrayList<PersonInternal> persons = new ArrayList<PersonInternal>(personsEvent.length);
		for (int i = 0; i < personsEvent.length; i++) {
			persons.add(PeopleUtil.initIncomingPerson(personsEvent[i], publicGroup.getCommunityId()));
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder(String.valueOf(LogMessages.PersonGroupAdapter_2)).append(publicGroup).toString());
			int i = 1;
			for (com.ibm.collaboration.realtime.people.Person person : persons) {
				logger.log(Level.FINE, NLS.bind(LogMessages.PersonGroupAdapter_3, new Integer(i++), person.getDisplayName()));
			}
		}
		publicGroup.setPersons(persons);
	}

	/**
	 * Each event person is tied to the group's community id before it is added or removed.
	 */
	private void groupMemberChanged(Person eventPerson, boolean addPerson) {
		final PersonInternal person = PeopleUtil.initIncomingPerson(eventPerson, publicGroup.getCommunityId());
		if (addPerson) {
			publicGroup.addPerson(person);
		} else {
			publicGroup.removePerson(person);
		}
	}

	/** 
	 * Called when a user in the group has logged on. 
	 */
	public void turnedOnline(PersonEvent personEvent) {
		if (logger.isLoggable(Level.FINER)) {
			String id = personEvent.getPerson().getKey().getId();
			logger.log(Level.FINER, NLS.bind(LogMessages.PersonGroupAdapter_5, id));
		}
		
		// A delay of zero or less adds the person at once; otherwise additions are gathered into
		// one job and applied in batches.
		if (addGroupMemeberJobDelay <= 0) {
			groupMemberChanged(personEvent.getPerson(), true);
		} else {
			final AddMemberJob job = getAddMemberJob();
			job.addPersonToCache(personEvent.getPerson());
			// The caller schedules the job, because getAddMemberJob returns a new job unscheduled.
			job.schedule(addGroupMemeberJobDelay);
		}
	}
	
	/**
	 * Jobs count as this adapter's through AddMemberJob.belongsTo. A running job is not reused: it
	 * may already have found its cache empty and chosen not to reschedule, and a person added to
	 * it then could stay cached.
	 */
	private AddMemberJob getAddMemberJob() {
		final Job[] jobs = Job.getJobManager().find(this);
		for (Job job : jobs) {
			if (job instanceof AddMemberJob && job.getState() != Job.RUNNING) {
				return (AddMemberJob) job;
			}
		}

		final AddMemberJob job = new AddMemberJob();
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("Create new add memeber job: ").append(job.hashCode()).append(", for: ").append(publicGroup.getId()).toString());
		}
		return job;
	}
	
	/** 
	 * Called when a user in the group has logged off. 
	 */
	public void turnedOffline(PersonEvent personEvent) {
		if (logger.isLoggable(Level.FINER)) {
			String id = personEvent.getPerson().getKey().getId();
			logger.log(Level.FINER, NLS.bind(LogMessages.PersonGroupAdapter_7, id));
		}
		// Removal is never delayed. A person still waiting in an add job's cache is taken out of
		// it first.
		final Job[] jobs = Job.getJobManager().find(this);
		for (Job job : jobs) {
			if (job instanceof AddMemberJob) {
				((AddMemberJob) job).removePersonFromCache(personEvent.getPerson());
			}
		}
		groupMemberChanged(personEvent.getPerson(), false);
	}

	/** 
	 * Called when a contact has been added. Only logged.
	 */
	public void contactAdded(ContactEvent contactEvent) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.PersonGroupAdapter_9, getId(contactEvent), publicGroup.getId()));
		}
	}

	/** 
	 * Called when a contact has been removed. Only logged.
	 */
	public void contactRemoved(ContactRemovedEvent contactEvent) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.PersonGroupAdapter_12, getId(contactEvent), publicGroup.getId()));
		}
	}

	/** 
	 * Called when a user in the group has had a status change. Only logged.
	 */
	public void statusChanged(ContactStatusEvent contactEvent) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, NLS.bind(LogMessages.PersonGroupAdapter_15, getId(contactEvent), publicGroup.getId()));
		}
	}

	/** 
	 *  Called when a user in the group has had a location change.
	 */
	public void locationChanged(ContactLocationEvent contactEvent) {
		// NOOP
	}

	/** 
	 *  Called when a user in the group has had a location removal.
	 */
	public void locationRemoved(ContactLocationEvent contactEvent) {
		// NOOP
	}
	
	/** 
	 * Called when a user in the group has had a change other than those above.
	 */
	public void contactChanged(ContactChangedEvent contactEvent) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.PersonGroupAdapter_18, getId(contactEvent), publicGroup.getId()));
		}
	}
	/** 
	 * Called when a user in the group has had a capability change.
	 */
	public void capabilityChanged(ContactCapabilityEvent contactEvent) {
		// NOOP
	}

	/** 
	 * Called when a user in the group has had a capability removal.
	 */
	public void capabilityRemoved(ContactCapabilityEvent contactEvent) {
		// NOOP
	}

	/** 
	 * Called when a user in the group has had an attribute change.
	 */
	public void attributeChanged(PersonAttributeEvent personAttributeEvent) {
		// NOOP
	}

	/** 
	 * Called when a user in the group has had an attribute removal.
	 */
	public void attributeRemoved(PersonAttributeEvent personAttributeEvent) {
		// NOOP
	}

	/** 
	 * Called when a subscription succeeded.
	 */
	public void subscribed(SubscribeEvent personSubscribeEvent) {
		// NOOP
	}
	/** 
	 * Called when a subscription failed.
	 */
	public void subscribeFailed(SubscribeEvent personSubscribeEvent) {
		// NOOP
	}
	/**
	 * Returns null when the person has no key. The event's person itself must not be null.
	 */
	private String getId(ContactEvent contactEvent) {
		String id = null;
		PresentityKey key = contactEvent.getPerson().getKey();
		if (key != null) {
			id = key.getId();
		}
		return id;
	}
	
	/**
	 * Adds cached group members in batches, rescheduling itself until the cache is empty.
	 */
	private class AddMemberJob extends Job {
		/**
		 * Guarded by its own monitor, because event threads add to it while the job thread drains
		 * it.
		 */
		List<Person> cache = new ArrayList<Person>();
		public AddMemberJob() {
			super("AddMemberJob");
		}

		public void addPersonToCache(Person person) {
			synchronized (cache) {
				cache.add(person);
			}
		}

		private void removePersonFromCache(Person person) {
			final PresentityKey key = person.getKey();
			synchronized (cache) {
				for (int i = cache.size() - 1; i >= 0; i--) {
					final Person cached = cache.get(i);
					if (cached == person || (key != null && key.equals(cached.getKey()))) {
						cache.remove(i);
					}
				}
			}
		}
		
		@Override
		public boolean belongsTo(Object family) {
			// This lets Job.getJobManager().find(adapter) return only this adapter's jobs.
			return family.equals(PersonGroupAdapter.this);
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			final Community community = CommunityUtil.getCommunity(publicGroup.getCommunityId());
			// A null community does not cancel the job. A logged-out community drops every cached
			// person.
			if (community != null && !community.isLoggedIn()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Cancel AddMemberJob because the Community has been logged out.");
				}

				synchronized (cache) {
					cache.clear();
				}
				return Status.CANCEL_STATUS;
			}

			synchronized (cache) {
				// Adds at most one batch per run. For example, with a batch of 50 and 120 cached,
				// three runs add 50, 50 and 20, separated by the delay.
				for (int i = 0; !cache.isEmpty() && i < addMemeberNumberEachBatch; i++) {
					final Person person = cache.remove(0);
					groupMemberChanged(person, true);
				}
				
				if (!cache.isEmpty()) {
					schedule(addGroupMemeberJobDelay);
				}
			}
			return Status.OK_STATUS;
		}
		
	}
}
