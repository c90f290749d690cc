/*
 * Keeps one PersonImpl in step with presence events for that person and re-posts the changes as
 * message events for other components. The listener callbacks update the person's logins,
 * capabilities, location or status, and several of them post a message event unless broadcasting
 * has been turned off with setBroadcastRtcEvents. A status for an external person is applied only
 * once the AllowExternalCommunities policy of its community is loaded and true. Until then the
 * latest status is stored, and a PolicyChanged listener later applies it in a background job,
 * which is skipped if a newer status was applied in the meantime. Capability changes are batched
 * per login in a delayed job that is cancelled and rescheduled on each change, so several changes
 * inside the delay are posted as one event.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.presence.SubscribeEvent;
import com.ibm.collaboration.realtime.presence.person.ContactCapabilityEvent;
import com.ibm.collaboration.realtime.presence.person.ContactChangedEvent;
import com.ibm.collaboration.realtime.presence.person.ContactEvent;
import com.ibm.collaboration.realtime.presence.person.ContactLocationEvent;
import com.ibm.collaboration.realtime.presence.person.ContactRemovedEvent;
import com.ibm.collaboration.realtime.presence.person.ContactStatusEvent;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.ibm.collaboration.realtime.presence.person.PersonAttributeEvent;
import com.ibm.collaboration.realtime.presence.person.PersonContact;
import com.ibm.collaboration.realtime.presence.person.PersonEvent;
import com.ibm.collaboration.realtime.presence.person.PersonListener;
import com.ibm.rcp.realtime.livenames.ExtendedStatusProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Listens for one PersonImpl. The adapter itself is also the Eclipse job family under which its
 * capability jobs are found.
 */
class PersonAdapter implements PersonListener {

	private static final Logger logger = Logger.getLogger(PersonAdapter.class.getPackage().getName());
	/**
	 * Uses a separate logger name with a ".caps" suffix, so capability tracing can be turned on
	 * apart from the package logger.
	 */
	private static final Logger capLogger = Logger.getLogger(PersonAdapter.class.getName() + ".caps");

	private final PersonImpl person;
	/**
	 * When false, status, capability and attribute changes are still applied to the person, but no
	 * message events are posted. broadcastCurrentStatus does not check this flag.
	 */
	private boolean broadcastRtcEvents = true; 

	private static final String CLASS_NAME = PersonAdapter.class.getName();
	/**
	 * Holds the latest status withheld from an external person while the policy is missing or
	 * false. MessageEventMgr takes it and sets it back to null.
	 */
	private StatusEvent lastStatusEvent;
	private MessageEventMgr msgEventMgr;
	/**
	 * Incremented under the adapter's lock by each applied status update. It is read without the
	 * lock when an UpdatePersonStatusJob is created, and the job compares it with the value it
	 * captured.
	 */
	private volatile int statusUpdateCount;
	
	/**
	 * Consulted only for FINE logging in contactAdded, statusChanged and capabilityChanged.
	 */
	boolean isOnline = false; //online state of the person, used to detect events received while offline
	private static final String PREF_BROADCAST_CAPABILITIES_JOB_DELAY = "broadcastCapabilitiesJobDelay";
	/**
	 * Read once when the class loads and shared by all adapters. It is passed to Job.schedule, so
	 * it is the delay in milliseconds before a capability batch is posted.
	 */
	private static int broadcastCapabilitiesJobDelay = PeopleApiPlugin.getDefault().getPrefAsInt(PREF_BROADCAST_CAPABILITIES_JOB_DELAY);
	
	static {
		if(capLogger.isLoggable(Level.FINE)){
			capLogger.fine("Set broadcastCapabilitiesJobDelay as: " + broadcastCapabilitiesJobDelay);
		}
	}
	

	public PersonAdapter(PersonImpl person) {
		this.person = person;
	}
	public void setBroadcastRtcEvents(boolean broadcast) {
		broadcastRtcEvents = broadcast;
	}

	/**
	 * Logins are cleared before the status update and then rebuilt from the event's contacts, so
	 * logins from before going offline do not survive.
	 */
	public void turnedOnline(PersonEvent event) {

		if (logger.isLoggable(Level.FINEST))
			logger.finest(person.getContactId() + LogMessages.PersonAdapter_0);
		isOnline = true;
		person.clearPersonLogins();
		// Takes the status from the default contact of the event's person.
		updatePersonStatus(event);
		// The document keeps the logins whose capabilities came before the person turned online
		// (her own, set at sign-in), and tells them no more: take them in again.
		for (PersonContact contact : event.getPerson().getContacts())
			if (contact.getContactId().length() > 0)
				contactAdded(new ContactEvent(event.getPerson(), event.getPerson(), contact));

	}

	/**
	 * Clears every login and updates the status from the default contact. No capability removal
	 * events are posted for the cleared logins.
	 */
	public void turnedOffline(PersonEvent event) {

		if (logger.isLoggable(Level.FINEST))
			logger.finest(person.getContactId() + LogMessages.PersonAdapter_1);
		isOnline = false;
		person.clearPersonLogins();
		updatePersonStatus( event );
	}

	/**
	 * Creates the login if it is missing, copies each non-null capability of the matching contact
	 * into it, and then posts the login's full capability map as one added event straight away,
	 * without the batching job.
	 */
	public void contactAdded(ContactEvent event) {

		if( (!isOnline) && (logger.isLoggable(Level.FINE)) ){
			logger.fine("Illegal state for partner [" + person.getContactId() + "] contactAdded event but target is offline" );
		}
		
		String contactId = event.getContactId();

		PersonLogin personLogin = person.getPersonLoginById(contactId, false);

		if (personLogin == null) {

			personLogin = new PersonLogin(person, contactId);
			person.addPersonLogin(personLogin);

			if (capLogger.isLoggable(Level.FINE))
				capLogger.log(Level.FINE, NLS.bind(LogMessages.PersonAdapter_2, contactId, person.getContactId()));

		}

		// Any Throwable, including a null contact, is logged at INFO and swallowed. A login
		// created above stays in place even when it has no capabilities.
		try {
			
			PersonContact contact = getPersonContact(event.getPerson(), event.getContactId());

			CapabilitiesList caps = contact.getCapabilities();

			// The raw key set is cast to Set<String> for the loop, and null values are skipped.
			for (String key : (Set<String>) (Set) caps.getKeys()) {
	
				String value = caps.getCapabilityByKey(key);
	
				if (value == null)
					continue;
	
				if (capLogger.isLoggable(Level.FINER))
					capLogger.log(Level.FINER, NLS.bind(LogMessages.PersonAdapter_5, new Object[] {key, value, person.getContactId(), contactId }));
	
				personLogin.addCapability(key, value);
	
			}

			// Posted directly rather than through BroadcastCapabilitiesJob, so it is not merged
			// with pending batched changes for the same login.
			broadcastCapabilityEvent(contactId, personLogin.getCapabilities().getCapabilities(), false);

		}
		catch (Throwable e) {
			if (logger.isLoggable(Level.INFO))
				logger.info(String.format("error processing capabilities; [%s] [%s]\n\terror [%s]", event.getPerson(), event.getContactId(), e.getMessage()));
		}
	}

	/**
	 * Drops the login only; no capability removal event is posted.
	 */
	public void contactRemoved(ContactRemovedEvent event) {

		String contactId = event.getContactId();

		if (capLogger.isLoggable(Level.FINE))
			capLogger.log(Level.FINE, NLS.bind(LogMessages.PersonAdapter_10, contactId, person.getContactId()));

		person.removePersonLogin(contactId);

	}

	public void statusChanged(ContactStatusEvent event) {
		
		if (logger.isLoggable(Level.FINEST))
			logger.finest(LogMessages.PersonAdapter_13 + person.getContactId());

		if( (!isOnline) && (logger.isLoggable(Level.FINE)) ){
			logger.fine("Illegal state for target partner [" + person.getContactId() + "] statusChanged but target is offline" );
		}
		
		// The status comes from the event itself, not from the default contact.
		updatePersonStatus(event);
	}

	public void locationChanged(ContactLocationEvent event) {

		if (logger.isLoggable(Level.FINER))
			logger.finer(LogMessages.PersonAdapter_15 + person.getContactId());

		// A null location keeps the previous one. locationRemoved below only logs and does not
		// clear it.
		Location personLocation = event.getLocation();
		if (personLocation != null)
			person.setLocation(personLocation);

	}

	public void locationRemoved(ContactLocationEvent event) {

		if (logger.isLoggable(Level.FINER))
			logger.finer(LogMessages.PersonAdapter_17 + person.getContactId());

	}

	public void contactChanged(ContactChangedEvent event) {
		if(capLogger.isLoggable(Level.FINE)) {
			capLogger.fine(LogMessages.PersonAdapter_19 + person.getContactId());
		}

	}

	/**
	 * The login is created when missing, so a change may arrive before contactAdded. A null value
	 * is not stored, but it is still queued for broadcast as an added key with a null value.
	 */
	public void capabilityChanged(ContactCapabilityEvent event) {

		if( (!isOnline) && (logger.isLoggable(Level.FINE)) ){
			logger.fine("Illegal state for target partner [" + person.getContactId() + "] capabilityChanged but target is offline" );
		}
		
		String key = event.getCapabilityKey();
		String value = event.getCapabilityValue();
		
		String contactId = event.getContactId();

		if (capLogger.isLoggable(Level.FINEST))
			capLogger.log(Level.FINEST, NLS.bind(LogMessages.PersonAdapter_21, new Object[] { key, value, person.getContactId(), contactId }));

		boolean changed = true;

		PersonLogin personLogin = person.getPersonLoginById(contactId, changed);
		if (personLogin == null) {

			personLogin = new PersonLogin( person, contactId);

			person.addPersonLogin(personLogin);

		}

		if (value != null)
			personLogin.addCapability(key, value);

		boolean capabilityRemoved = false;
		// Queued into the login's batching job rather than posted at once.
		broadcastCapabilityEvent(event, capabilityRemoved);
	}

	/**
	 * The removal is queued for broadcast even when no login exists for the contact, and the
	 * event's value is kept alongside the key.
	 */
	public void capabilityRemoved(ContactCapabilityEvent event) {

		String key = event.getCapabilityKey();
		String contactId = event.getContactId();

		if (capLogger.isLoggable(Level.FINER))
			capLogger.log(Level.FINER, NLS.bind(LogMessages.PersonAdapter_26, new Object[] { key, person.getContactId(), contactId }));

		PersonLogin personLogin = person.getPersonLoginById(contactId, true);

		if (personLogin != null)
			personLogin.removeCapability(key);

		boolean capabilityRemoved = true;
		broadcastCapabilityEvent(event, capabilityRemoved);
	}

	/**
	 * Attributes are not stored on the person; the event is only forwarded.
	 */
	public void attributeChanged(PersonAttributeEvent event) {

		int key = event.getAttributeKey();
		String value = event.getAttributeValue();

		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, NLS.bind(LogMessages.PersonAdapter_22, new Object[] { new Integer(key), value, person.getContactId() }));

		boolean attributeRemoved = false;
		broadcastAttributeEvent(event, attributeRemoved);
	}

	/**
	 * Posts PersonAttributeRemoved with the key only and no value.
	 */
	public void attributeRemoved(PersonAttributeEvent event) {

		int key = event.getAttributeKey();

		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, NLS.bind(LogMessages.PersonAdapter_27, new Object[] { new Integer(key), person.getContactId() }));

		boolean attributeRemoved = true;
		broadcastAttributeEvent(event, attributeRemoved);

	}

	/**
	 * Only logs; subscription results change no state here.
	 */
	public void subscribed(SubscribeEvent event) {

		if (logger.isLoggable(Level.FINER)) {

			String msgExternal = (person.isExternal() ? "external " : "");

			String msg = NLS.bind(LogMessages.PersonAdapter_30, new Object[] { msgExternal, person.getContactId()});

			logger.finer(msg);
		}

	}

	public void subscribeFailed(SubscribeEvent event) {

		if (logger.isLoggable(Level.FINER))
			logger.finer(LogMessages.PersonAdapter_32 + person.getContactId());
	}

	/**
	 * Returns the default PersonContact (i.e. empty contact id)
	 */
	private PersonContact getDefaultPersonContact(PersonEvent event) {

		return getPersonContact(event.getPerson(), "");

	}

	private PersonContact getPersonContact(Person person, String contactId) {
		
		return person.getContact(contactId);

	}

	/**
	 * When the person has no default contact, the status stays as it is and only a FINEST message
	 * is logged.
	 */
	private void updatePersonStatus(PersonEvent event) {
		PersonContact defaultContact = getDefaultPersonContact(event);
		if (defaultContact == null) {
			if (logger.isLoggable(Level.FINEST))
				logger.finest(LogMessages.PersonAdapter_35 + event.getPerson().getKey().getId());
		} else {
			updatePersonStatus(defaultContact.getStatus(), defaultContact.getStatusDescription(), defaultContact.getNetworkIconUrl() );
		}
	}

	private void updatePersonStatus(ContactStatusEvent event) {
		updatePersonStatus(event.getStatus(), event.getStatusDescription(), event.getNetworkIconUrl() );
	}

	/**
	 * For an external person, the status is applied only when the community's
	 * AllowExternalCommunities policy is loaded and true. In both other cases only the latest
	 * values are kept in lastStatusEvent, overwriting any earlier ones, and nothing is posted.
	 * Internal persons go straight to doUpdatePersonStatus.
	 */
	private void updatePersonStatus(String rtcStatus, String statusDescription, String netOriginIconUrl) {
		
		// If external person, check external comm policy
		if (person.isExternal()) {
			Policy policy = PolicyCache.getInstance().getPolicy(
				person.getCommunityId(), "AllowExternalCommunities");

			// If policy hasn't been loaded yet
			if (policy == null) {
				// Registers the PolicyChanged listener so the stored status can be applied once
				// the policy arrives.
				initMessageEventMgr();
				// Store status event for use after policy is loaded
				lastStatusEvent = new StatusEvent(rtcStatus, statusDescription, netOriginIconUrl);
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind (LogMessages.PersonAdapter_38,
							new String[] { rtcStatus, person.getId(), "null" }));
				return;
			}
			// The policy's attribute value is cast to Boolean and unboxed.
			Boolean policyValue = (Boolean) policy.getAttrValue();
			if (! policyValue) {
				initMessageEventMgr();
				lastStatusEvent = new StatusEvent(rtcStatus, statusDescription, netOriginIconUrl);
				if(logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, NLS.bind (LogMessages.PersonAdapter_38,
							new String[] { rtcStatus, person.getId(), String.valueOf(policyValue) }));
				return;
			}
			if(logger.isLoggable(Level.FINE)){
				logger.fine(NLS.bind(LogMessages.sendingExtUserStatusEvent,this,rtcStatus));
			}
			// The network origin is checked only for external persons, and before the status is
			// set.
			checkNetworkOrigin(netOriginIconUrl);
		}

		doUpdatePersonStatus(rtcStatus, statusDescription);
	}

	/**
	 * Synchronized on the adapter, the same lock UpdatePersonStatusJob holds, so the job's counter
	 * check and update cannot interleave with a direct update. Example: a job captures count 5,
	 * then a direct statusChanged update raises it to 6; when the job runs it sees 5 != 6 and
	 * drops its older stored status.
	 */
	private synchronized void doUpdatePersonStatus(String rtcStatus, String statusDescription) {
		statusUpdateCount++;
		int ivjStatus = PeopleUtil.convertFromRtcStatus(rtcStatus);
		// The old status is read before setStatus so listeners receive it as the previous status.
		int oldStatus = person.getStatus();
		person.setStatus(ivjStatus);

		// no status text for offline (0) or unknown (-1) status
		if ((ivjStatus == 0) || (ivjStatus == -1))
			statusDescription = null;

		person.setStatusText(statusDescription);
	
		// Posted even when the status value has not changed.
		broadcastStatusEvent(oldStatus);

	}

	/**
	 * Sets the extended status provider of the person to the network origin
	 * status provider known for the given icon URL, if there is one.
	 */
	private void checkNetworkOrigin(String netOriginIconUrl) {
		
		NetworkOriginStatusProvider networkOriginStatusProvider = null;		
		if (netOriginIconUrl != null && (! "".equals(netOriginIconUrl.trim()))) {
			netOriginIconUrl = netOriginIconUrl.trim();
		
			NetworkOriginMgr builtinPartnerObjMgr = NetworkOriginMgr.getInstance();
			networkOriginStatusProvider = builtinPartnerObjMgr
					.getStatusProvider(netOriginIconUrl);
		}
		if (networkOriginStatusProvider != null)
			setNetworkOriginStatusProvider(networkOriginStatusProvider);
	}

	/**
	 * Set the status provider if it's different from what's already set.
	 */
	private void setNetworkOriginStatusProvider(
			NetworkOriginStatusProvider networkOriginStatusProvider) {
		ExtendedStatusProvider prevExtendedStatusProvider = person.getExtendedStatusProvider();
		boolean setStatusProvider = false;

		if (prevExtendedStatusProvider == null) {
			setStatusProvider = true;
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, 
						NLS.bind (LogMessages.PersonAdapter_37,
								person.getContactId(),
								networkOriginStatusProvider.getIconUrl()));
			}
		} else if (! prevExtendedStatusProvider.equals(networkOriginStatusProvider)) {
			setStatusProvider = true;
		} 
		if (setStatusProvider) {
			
			ExtendedStatusMgr.getInstance().setExtendedStatusProvider(
					networkOriginStatusProvider, person);

			NetworkOriginInfo networkOriginInfo = networkOriginStatusProvider.getNetworkOriginInfo();
			if (networkOriginInfo != null) {
				person.setData("NetworkOriginName",
						networkOriginInfo.getName());
			} else {
				networkOriginStatusProvider.needsRefresh(person);
			}
		}
	}

	// broadcast to other plugins components listening internally
	private void broadcastStatusEvent( int oldStatus ) {
		
		if (broadcastRtcEvents) {

			MessageEventContext context = PeopleUtil.getMessageEventContext( MessageEventConstants.PartnerStatusUpdate, person, CLASS_NAME);

			// set new property 
			context.setPreviousStatus( new Integer(oldStatus) );

			MessageEventUtil.postMessageEvent(context);
		}
	}

	private void broadcastCapabilityEvent( ContactCapabilityEvent event, boolean capabilityRemoved ) {

		broadcastCapabilityEvent(event.getContactId(), event.getCapabilityKey(), event.getCapabilityValue(), capabilityRemoved);

	}

	/**
	 * Each change first reuses a pending job for the same login, so changes within the delay are
	 * merged. Example: with a delay of 500, key A added at 0 and key B added at 100 go out
	 * together at about 600 as one added event holding A and B.
	 */
	private void broadcastCapabilityEvent(String contactId, String key, String value, boolean capabilityRemoved) {

		if (broadcastRtcEvents) {

			// Schedule broadcastCapabilitiesJob that broadcasts CapabilityEvent to other plugins
			BroadcastCapabilitiesJob job = getBroadcastCapabilitiesJob(contactId);				
			job.addToCapsMap(key, value, capabilityRemoved);			
			job.schedule(broadcastCapabilitiesJobDelay);
		}
	}

	/**
	 * Searches the jobs in this adapter's family. A job that is already running is left alone and
	 * a new one is made instead. A matching waiting job is cancelled so the caller can reschedule
	 * it with the full delay.
	 */
	private BroadcastCapabilitiesJob getBroadcastCapabilitiesJob(String contactId) {
		BroadcastCapabilitiesJob existingJob = null;
		
		// BroadcastCapabilitiesJob.belongsTo matches only this adapter, while
		// UpdatePersonStatusJob matches any adapter, and the instanceof test filters those out.
		Job[] jobs = Job.getJobManager().find(this);
		for(Job job: jobs) {
			if (job instanceof BroadcastCapabilitiesJob) {
				BroadcastCapabilitiesJob cJob = (BroadcastCapabilitiesJob) job;
				if (cJob.getState() != Job.RUNNING 
						&& contactId.equals(cJob.getPersonLoginId())) {
					
					existingJob = cJob;
					// Cancel this job in order to schedule broadcast capabilities job with latest 
					// capabilities caps map that contains all capabilities changes for this personLoginId 
					existingJob.cancel();
					break;
				}
			}
		}
		return existingJob != null ? existingJob : new BroadcastCapabilitiesJob(contactId);
	}	


	/**
	 * Post CapabilityEvent to other plugins
	 * @param contactId
	 * @param changedCaps map of changed capabilities (add one or remove)
	 * @param isRemoved true if caps are removed, false if added
	 */
	private void broadcastCapabilityEvent(String contactId, Map<String, String> changedCaps, boolean isRemoved) {

		if (broadcastRtcEvents) {

			MessageEventCode eventType = MessageEventConstants.CapabilityEvent;
			// Unlike the status event, this context is built field by field, with the changed
			// capabilities as its properties and the login id as the partner login id.
			MessageEventContext context = new MessageEventContext(eventType);

			context.setCommunityId(person.getCommunityId());
			context.setPartnerId(person.getContactId());
			context.setPartnerUID(person.getId());
			context.setSourceId(CLASS_NAME);
			context.setPartnerLoginId(contactId);
			context.setProperties(changedCaps);
			// event type: 2 = removed, 1 = added
			if (isRemoved)
				context.setCapabilityEventType(new Integer(2));
			else
				context.setCapabilityEventType(new Integer(1));

			if (capLogger.isLoggable(Level.FINER)) { 
				capLogger.finer("Post CapabilityEvent for " + person.getId() + " : " 
						+ contactId + ". Changed capabilities size: " + changedCaps.size()+ ", isRemoved: " + isRemoved);
			}
			
			MessageEventUtil.postMessageEvent(context);
		}
	}	

	/**
	 * A changed event carries the new value; a removed event carries only the attribute key.
	 */
	private void broadcastAttributeEvent( PersonAttributeEvent event, boolean attributeRemoved ) {

		MessageEventContext context = null;

		if (broadcastRtcEvents) {

			if (attributeRemoved)
				context = new MessageEventContext( MessageEventConstants.PersonAttributeRemoved );
			else {
				context = new MessageEventContext( MessageEventConstants.PersonAttributeChanged );
				String value = event.getAttributeValue();
				context.setAttributeValue( value  );
			}

			context.setCommunityId( person.getCommunityId() );
			context.setPartnerId( person.getContactId() );
			context.setPartnerUID( person.getId() );
			context.setSourceId( CLASS_NAME );

			int attributeKey = event.getAttributeKey();

			context.setAttributeKey( attributeKey );

			MessageEventUtil.postMessageEvent(context);
		}

	}

	public String toString() {
		return "PersonAdapter [" + person.toString() + "]";
	}

	/**
	 * Posts the person's current status even when broadcastRtcEvents is false.
	 */
	protected void broadcastCurrentStatus(){
		MessageEventContext context =
			PeopleUtil.getMessageEventContext( MessageEventConstants.PartnerStatusUpdate,
					     person, CLASS_NAME);

			MessageEventUtil.postMessageEvent( context );
	}

	/**
	 * Creates the listener lazily and keeps it in msgEventMgr, so repeated withheld statuses do
	 * not register it again.
	 */
	private void initMessageEventMgr() {
		if (msgEventMgr == null) {
			msgEventMgr = new MessageEventMgr();
			MessageProcessor.getInstance().registerEventListener(
					MessageEventConstants.PolicyChanged, msgEventMgr);
		}
	}

	/**
	 * Applies a stored status in a worker thread. The creator sets statusCount before calling
	 * schedule.
	 */
	private class UpdatePersonStatusJob extends Job {

		String rtcStatus, statusDesc, netOriginIconUrl;
		int statusCount;

		/**
		 * Updates the person status with a stored status event once the
		 * external communities policy has been loaded.
		 */
		UpdatePersonStatusJob(String rtcStatus, String statusDesc, String netOriginIconUrl) {
			super("UpdatePersonStatusJob");
			this.rtcStatus = rtcStatus;
			this.statusDesc = statusDesc;
			this.netOriginIconUrl = netOriginIconUrl;
		}

		/**
		 * Skips the stored status when any status update was applied after the job was created.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			synchronized (PersonAdapter.this) {
				if (statusCount != statusUpdateCount)
					return Status.OK_STATUS;
				// A null URL skips the check; blank URLs are ignored inside checkNetworkOrigin.
				if (netOriginIconUrl != null) {
					checkNetworkOrigin(netOriginIconUrl);
				}
				doUpdatePersonStatus(rtcStatus, statusDesc);
			}
			return Status.OK_STATUS;
		}

		/**
		 * Belongs to the family of any PersonAdapter, not only its own.
		 */
		public boolean belongsTo(Object family) {
			if (family instanceof PersonAdapter)
				return true;
			return false;
		}
	}

	/**
	 * Holds the three values of a withheld status until the policy allows it.
	 */
	private class StatusEvent {
		String rtcStatus, statusDescription, netOriginIconUrl;

		StatusEvent(String rtcStatus, String statusDescription, String netOriginIconUrl) {
			this.rtcStatus = rtcStatus;
			this.statusDescription = statusDescription;
			this.netOriginIconUrl = netOriginIconUrl;
		}
	}

	/**
	 * Handles PolicyChanged events. Every AllowExternalCommunities event is reported as consumed,
	 * even for another community or a false value, while other keys return false. A true value for
	 * this person's community takes the stored status once and schedules it.
	 */
	private class MessageEventMgr extends MessageEventAdapter {

		@Override
		public boolean handleMessageEvent(MessageEvent event) {

			boolean consumed = false;

			// Filter by policy key
			String policyKey = (String) event.getProperty("policyKey");

			if ("AllowExternalCommunities".equals(policyKey)) {

				consumed = true;
				// Filter by community id
				String policyConnId = (String) event
						.getProperty("connectionUID");

				if (! policyConnId.equals(person.getCommunityId()))
					return consumed;
				boolean policyIsFalse = ! (Boolean) event
						.getProperty("policyValue");

				if (policyIsFalse) {
					if (logger.isLoggable(Level.FINE))
						logger.fine(NLS.bind(LogMessages.extCommPolicyIsFalse, PersonAdapter.this));

					return consumed;
				}

				if(logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind(LogMessages.extCommPolicyIsTrue, PersonAdapter.this));

				if (lastStatusEvent == null) {
					if(logger.isLoggable(Level.FINER))
						logger.fine(NLS.bind(LogMessages.extCommPolicyIsTrueNoBroadcast, PersonAdapter.this));

					return consumed;
				}

				// Apply the last status event we received
				String rtcStatus = lastStatusEvent.rtcStatus;
				String statusDescription = lastStatusEvent.statusDescription;
				String networkOriginIconUrlUrl = lastStatusEvent.netOriginIconUrl;
				// Cleared before scheduling, so a later policy event does not apply the same
				// status twice.
				lastStatusEvent = null;
				if (logger.isLoggable(Level.FINE)){
					String msg = NLS.bind(LogMessages.schedulingUpdatePersonStatusJob,
							PersonAdapter.this, rtcStatus);
					logger.fine(msg);
				}

				// Update person status in a worker thread.
				UpdatePersonStatusJob job = new UpdatePersonStatusJob(rtcStatus, statusDescription, networkOriginIconUrlUrl);
				// Captured here so the job can tell whether a newer status was applied before it
				// runs.
				job.statusCount = statusUpdateCount;
				job.schedule();
			}
			return consumed;
		}

	}
	
	
	/**
	 * Capabilities broadcasting job
	 */
	private class BroadcastCapabilitiesJob extends Job {

		/**
		 * Holds the pending changes for one login. Keys overwrite, so a key changed twice before
		 * the run is posted once with its last value.
		 */
		private String personLoginId;
		private Map<String, String> addedCaps = new HashMap<String, String>();
		private Map<String, String> removedCaps = new HashMap<String, String>();
	
		BroadcastCapabilitiesJob(String personLoginId) {
			super("BroadcastCapabilitiesJob");
			this.personLoginId = personLoginId;
		}
		
		protected String getPersonLoginId() {
			return personLoginId;
		}		
		
		
		/**
		 * Each map is locked on its own, so callers can add to one map while run posts the other.
		 */
		protected void addToCapsMap(String key, String value, boolean isRemoved) {
			
			if (isRemoved) {
				synchronized (removedCaps) {
					removedCaps.put(key, value);
				}
			} else {
				synchronized (addedCaps) {
					addedCaps.put(key, value);
				}
			}
		}
	
		/**
		 * Matches only this adapter, which lets getBroadcastCapabilitiesJob find it with
		 * Job.getJobManager().find(this).
		 */
		public boolean belongsTo(Object family) {
			if (family != null && family.equals(PersonAdapter.this))
				return true;
			else 
				return false;
		}
	
		/**
		 * Posts added capabilities before removed ones as two separate events and clears each map
		 * after posting. An empty map posts nothing.
		 */
		protected IStatus run(IProgressMonitor monitor) {

			synchronized (addedCaps) {
				if (!addedCaps.isEmpty()) {
					broadcastCapabilityEvent(personLoginId, addedCaps, false);
					addedCaps.clear();
				}
			}
			
			synchronized (removedCaps) {
				if (!removedCaps.isEmpty()) {
					broadcastCapabilityEvent(personLoginId, removedCaps, true);
					removedCaps.clear();
				}
			}
			return Status.OK_STATUS;
		}
	
	}
	
	

}
