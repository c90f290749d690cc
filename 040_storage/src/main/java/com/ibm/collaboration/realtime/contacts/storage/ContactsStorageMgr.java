/*
 * Keeps an in-memory cache of contacts that is filled from a local XML file and, for the default
 * community only, from server storage, and writes it back to both. Loading, saving and removal
 * each run as low-priority Eclipse system jobs. Parsed lists pass through getContacts(InputSource,
 * boolean) and then resetContacts, which resolves each contact's community and puts it in the
 * cache under its person key. When the default community logs in, a retrieval job fetches the
 * server copy; it is merged in only when no local contacts were loaded or it is newer than the
 * local list. A user reset deletes the file and clears the cache, and registered listeners hear of
 * local saves, server saves and removals.
 */
package com.ibm.collaboration.realtime.contacts.storage;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityResolver;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.InputSource;

public class ContactsStorageMgr extends StorageMgr {

	public static int STORAGE_KEY_PARTICIPANTS = 1000;
	private static final String STORAGE_FILE_NAME = "contacts.xml";
	
	private static final Logger logger = Logger.getLogger(ContactsStorageMgr.class.getPackage().getName());

	/**
	 * Built when the class is loaded, so init runs at that moment and reads both preferences
	 * through the activator.
	 */
	private static ContactsStorageMgr storageMgr = new ContactsStorageMgr();
	
	/**
	 * Read once in init; when false, handleCommunityLogin never schedules a retrieval.
	 */
	private boolean loadRemoteContacts;
	/**
	 * Set only by loadLocalContacts and stays false until a non-empty local list has been parsed;
	 * handleRetrievalJobResults uses it to accept a non-empty server list without comparing
	 * timestamps.
	 */
	private boolean localContactsExist;
	private static final boolean useDefaultCommunityOnly = true;
	/**
	 * Both this preference and the per-call flag of SaveContactsJob must be true before anything
	 * is sent to the server.
	 */
	private boolean saveContactsRemotely;
	private String lastUpdateTimeLocal;			// date "last updated" from most recently loaded local list

	/**
	 * Writes and the copy taken by getContacts(boolean) synchronize on the map itself, because
	 * jobs on other threads change it.
	 */
	private final HashMap<String, Contact> contactsCache = new HashMap<String, Contact>();	// map of contacts keyed by person key

	/**
	 * Created lazily by getContactStorageListeners; null means no listener was ever registered,
	 * and notifyListeners then returns at once.
	 */
	private ListenerList csListeners;

	private ContactsStorageMgr() {
		init();
	}

	public static ContactsStorageMgr getInstance() {
		return storageMgr;
	}

	/**
	 * Get preferences that dictate whether we load and/or save remote contacts. 
	 */
	private void init() {
		loadRemoteContacts = Activator.getDefault().getPreferenceStore().getBoolean("loadRemoteContacts");
		saveContactsRemotely = Activator.getDefault().getPreferenceStore().getBoolean("saveContactsRemotely");
		
		// Instance field initializers run before the constructor body, so resetListener is already
		// set here; if the processor has not started yet, the adapter registers it later.
		if (MessageProcessor.isStarted()) {
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, resetListener);
		} else {
			MessageProcessor.addMessageProcessorListener(new MessageProcessorAdapter());
		}
	}

	/**
	 * Load the local contacts.
	 */
	public void loadLocalContacts() {

		try {
			// Any IOException from locating the file is logged only at FINE level, so a missing
			// storage area leaves the cache empty without a warning.
			File locapPrefFile = getLocalStorageFile(Activator.getDefault(), STORAGE_FILE_NAME);

			if (locapPrefFile != null) {
				// File exists. Start job to load it.
				//
				if (locapPrefFile.exists() && locapPrefFile.length() > 0) {
					LoadLocalContactsJob loadLocalContacts = new LoadLocalContactsJob();
					loadLocalContacts.setPriority(Job.DECORATE);
					loadLocalContacts.setSystem(true);
					loadLocalContacts.schedule();
				}
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Exception loading local contacts.xml file", e);
			}
		}
	}

	private class LoadLocalContactsJob extends Job {
		LoadLocalContactsJob() {
			super("LoadLocalContactsJob");
		}

		public IStatus run(IProgressMonitor monitor) {
			IStatus status = Status.OK_STATUS;

			try {
				File locapPrefFile = getLocalStorageFile(Activator.getDefault(), STORAGE_FILE_NAME);

				// The checks are repeated because the file can change between scheduling and
				// running.
				if (locapPrefFile != null && locapPrefFile.exists() && locapPrefFile.length() > 0) {
					FileInputStream fis = new FileInputStream(locapPrefFile);
					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Loading local contacts.xml: " + locapPrefFile.getAbsolutePath());
					}
					// The stream is closed even when parsing throws; the exception then becomes an
					// ERROR status for the job.
					try {
						loadLocalContacts(fis);
					} finally {
						fis.close();
					}
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Local contacts.xml is empty or does not exist.");
					}
				}
			} catch (Exception e) {
				status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e);
				logger.log(Level.WARNING, "Exception loading local contacts.xml", e);
			}
			return status;
		}
	}

	private void loadLocalContacts(InputStream is) {		

		// A null parse result returns early, leaving lastUpdateTimeLocal and localContactsExist
		// unchanged.
		ContactsList localContacts = getContacts(getInputSource(is, true), true);
		if (localContacts == null) {
			return;
		}
		// Kept so that a later server copy can be compared against the time stamp of this local
		// list.
		lastUpdateTimeLocal = localContacts.getLastUpdated();
		localContactsExist = localContacts.size() > 0;
		// Contacts are added to whatever the cache already holds; entries with the same person key
		// are replaced and others stay.
		resetContacts(localContacts, true);
	}
	
	/**
	 * With saveRemote false only the local file is written, whatever the preference says.
	 */
	protected void saveContacts(boolean saveRemote) {
		SaveContactsJob saveContactsJob = new SaveContactsJob(saveRemote);
		saveContactsJob.setPriority(Job.DECORATE);
		saveContactsJob.setSystem(true);
		saveContactsJob.schedule();
	}

	protected void removeContacts() {
		RemoveLocalContactsJob removeLocalContactsJob = new RemoveLocalContactsJob();
		removeLocalContactsJob.setPriority(Job.DECORATE);
		removeLocalContactsJob.setSystem(true);
		removeLocalContactsJob.schedule();
	}

	/**
	 * Requests a server save as well, which still happens only if saveContactsRemotely is true.
	 */
	protected void saveContacts() {
		saveContacts(true);
	}

	private class SaveContactsJob extends Job {
		boolean saveRemotely;

		SaveContactsJob(boolean saveRemote) {
			super("SaveContactsJob");
			saveRemotely = saveRemote;
		}

		public IStatus run(IProgressMonitor monitor) {
			IStatus status = null;
			try {
				ContactsList contactsList = createContactsList();
				// saveLocalContacts catches its own exceptions, so a failed file write does not
				// stop the server save that follows.
				saveLocalContacts(contactsList);
				if (saveContactsRemotely && saveRemotely) {
					saveRemoteContacts(contactsList);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Remote contact list will not be saved.");
					}
				}
				status = Status.OK_STATUS;
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Exception saving contacts", e);
				}
				status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e);
			}
			return status;
		}
	}

	/**
	 * Create and populate a contacts list to be saved.
	 */
	private ContactsList createContactsList() {
		ContactsList contacts = new ContactsList();
		// The stamp is the current time in milliseconds as a decimal string; it is what a later
		// load reads back as lastUpdated.
		contacts.setLastUpdated(String.valueOf(System.currentTimeMillis()));
		// Taken as a sorted snapshot of the cache at the moment the job runs.
		List allContacts = getContacts(true);

		if (allContacts != null) {
			contacts.setContacts(allContacts);
		}

		return contacts;
	}

	private void saveLocalContacts(ContactsList contacts) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Saving [" + contacts.size() + "] local contacts.");
		}

		try {
			File locapPrefFile = getLocalStorageFile(Activator.getDefault(), STORAGE_FILE_NAME);
			// Opening the stream truncates contacts.xml, so the file is rewritten in full on every
			// save.
			FileOutputStream fos = new FileOutputStream(locapPrefFile);
			try {
				ContactsWriter cw = ContactsWriter.getInstance();
				cw.writeContacts(contacts, 2, fos);
			} finally {
				fos.close();
			}
			
			// Reached only when writing and closing succeeded, so listeners hear of a local save
			// only after the file is complete.
			notifyListeners(new ContactStorageEvent(this, 1));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception saving local contacts list", e);
		}
	}

	private void saveRemoteContacts(ContactsList contacts) {
		// No indentation is used for the server copy, while the local file is written with an
		// indent of 2.
		String contactsStr = ContactsWriter.getInstance().getContactsAsString(contacts, 0);

		// Always uses the default community.
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();

		// If the default community is not logged in, the server save is skipped without any log or
		// event.
		if (defaultCommunity.isLoggedIn()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Saving remote contacts list.");
			}
			ContactsStorageJob saveJob = new ContactsStorageJob(defaultCommunity, contactsStr);
			// The outcome is reported later through handleStorageJobResults.
			scheduleStorageJob(saveJob);
		}
	}

	private class RemoveLocalContactsJob extends Job {
		RemoveLocalContactsJob() {
			super("RemoveLocalContactsJob");
		}

		public IStatus run(IProgressMonitor monitor) {
			IStatus status = null;
			try {
				removeLocalContacts();
				status = Status.OK_STATUS;
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "Exception removing local contacts", e);
				}
				status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e);
			}
			return status;
		}
	}

	private void removeLocalContacts() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Removing local contacts.");
		}

		try {
			File locapPrefFile = getLocalStorageFile(Activator.getDefault(), STORAGE_FILE_NAME);

			// The cache is cleared and listeners are told even when no file existed.
			if (locapPrefFile.exists()) {
				deleteFile(locapPrefFile);
			}
			
			removeAllContacts();
			
			notifyListeners(new ContactStorageEvent(this, 3));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception removing local contacts list", e);
		}
	}

	private boolean deleteFile(File aFile) {
		return aFile.delete();
	}

	/**
	 * Initiate a retrieval of remote contacts when the default community logs in.
	 */
	protected void handleCommunityLogin(final String communityId) {

		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		// Logins to other communities are ignored; only the default community holds the server
		// copy.
		if (!CommunityUtil.isDefaultCommunity(community.getId())) {
			return;
		}

		if (loadRemoteContacts) {
			ContactsRetrievalJob contactsJob = new ContactsRetrievalJob(community);
			contactsJob.setSystem(true);
			// The local load also runs as a job, so localContactsExist reflects the local file
			// only if that job has finished before the results are handled.
			scheduleRetrievalJob(contactsJob, Job.DECORATE, 3000L);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Remote contacts list will not be loaded. \"loadRemoteContacts\" is set to false.");
			}
		} 
	}

	protected void handleRetrievalJobResults(RetrievalJob job) {
		// Status 1 is the success case; any other value is logged only at FINE level.
		if (1 == job.getRetreivalStatus()) {

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Successfully retrieved contacts from community " + job.getCommunity().getAlias());
			}
			// Parsed with isLocal false, so the parser and the log treat it as the server copy.
			ContactsList cp = getContacts(getInputSource(((ContactsRetrievalJob)job).getContacts()), false);

			// With no local contacts, any non-empty server list is taken without comparing time
			// stamps.
			if (!localContactsExist) {

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Local contacts do not exist or are emtpy.");
				}
				
				if (cp != null && !cp.isEmpty()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Replacing local contacts with non-empty remote copy.");
					}
					resetContacts(cp, false);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Both local and remote contact lists are empty. No action taken.");
					}
				}

			} else {
				
				if (cp != null) {
					// The local time stamp recorded by loadLocalContacts is compared with the one
					// stored in the server copy; only a more recent server list is merged.
					boolean updated = isRemoteItemMoreRecent(lastUpdateTimeLocal, cp.getLastUpdated());
	
					if (updated) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Remote contact list is more recent than local list.");
						}
						resetContacts(cp, false);
					} else {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Remote contact list is not more recent than local list.");
						}
					}
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				String server = job.getCommunity().getHost();
				logger.fine("No remote contacts found on server " + server);
			}
		}
	}
	
	private void resetContacts(ContactsList contacts, boolean isLocal) {
		String listSource = isLocal ? "local" : "remote";
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Processing " + contacts.size() + " " + listSource + " contacts.");
		}
		List contactArray = contacts.getContacts();
		
		if (contactArray != null && contactArray.size() > 0) {
			Iterator iter = contactArray.iterator();
			
			while (iter.hasNext()) {
				Contact contact = (Contact)iter.next();
				String id = contact.getContactId();
				// Never null or empty unless the default community's own id is, because
				// resolveCommunityAlias falls back to that id.
				String communityId = resolveCommunityAlias(contact);

				// Contacts without an id are skipped, since their person key could not identify
				// them.
				if (id != null && !"".equals(id) && communityId != null && !"".equals(communityId)) {
					// The community id must be set before addContact, because it is part of the
					// cache key.
					contact.setCommunityId(communityId);
					addContact(contact);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Could not resolve contact " + contact.getName() + ". Skipping.");
					}
				}
			}
		}
	}

	protected List<Contact> getContacts(boolean sort) {
		
		HashMap<String, Contact> contactsMapCopy;
		synchronized (contactsCache) {
			// Cloning under the lock lets the values be copied and sorted without holding it; the
			// clone is shallow, so the Contact objects are the cached ones.
			@SuppressWarnings("unchecked")
			HashMap<String, Contact> copy = (HashMap<String, Contact>)contactsCache.clone();
			contactsMapCopy = copy;
		}

		List<Contact> list = new ArrayList<Contact>(contactsMapCopy.size());
		Iterator<Contact> iter = contactsMapCopy.values().iterator();

		while (iter.hasNext()) {
			list.add(iter.next());
		}

		if (sort) {
			Collections.sort(list, ContactsComparator.getInstance());
		}
		return list;
	}

	protected Contact getContact(String aKey) {
		return contactsCache.get(aKey);
	}

	protected void addContact(Contact aContact) {
		// A null key is ignored; a contact with the same key replaces the earlier entry.
		String key = getContactKey(aContact);

		if (key != null) {
			synchronized (contactsCache) {
				contactsCache.put(key, aContact);
			}
		}
	}

	protected void removeContact(Contact aContact) {
		// The key is recomputed from the contact's current fields, so it must still have the id,
		// external flag and community it had when it was added.
		String key = getContactKey(aContact);

		if (key != null) {
			synchronized (contactsCache) {
				contactsCache.remove(key);
			}
		}
	}

	protected void removeAllContacts() {
		synchronized (contactsCache) {
			contactsCache.clear();
		}
	}

	/**
	 * The key is the person key built from the contact ID, external flag and community ID.
	 */
	private String getContactKey(Contact aContact) {
		String key = null;
		String peopleID = aContact.getContactId();
		String community = aContact.getCommunityId();
		key = PeopleUtil.getPersonKey(peopleID, aContact.isExternal(), community);
		
		return key;
	}

	private String resolveCommunityAlias(Contact contact) {

		String localCommunityID = null;

		String enteredAliasWithUserID = contact.getCommunityAlias();

		CommunityResolver cr = CommunityResolver.getInstance();
		// The stored alias includes the user id, as written by ContactsWriter.getCommunityAlias.
		localCommunityID = cr.resolveCommunityAlias(enteredAliasWithUserID);
		// An alias that no longer resolves maps the contact onto the default community.
		if (localCommunityID == null) {
			localCommunityID = CommunityUtil.getDefaultCommunity().getId();
		}

		return localCommunityID;
	}

	/**
	 * Called when job has completed
	 */
	protected void handleStorageJobResults(StorageJob stoJob) {
		if (1 == stoJob.getStorageStatus()) {
			if (logger.isLoggable(Level.FINE)) {
				String server = stoJob.getCommunity().getHost();
				logger.fine("Successfully saved contacts to server " + server);
			}
			// Listeners hear of a server save only on status 1; a failure is only logged as a
			// warning.
			notifyListeners(new ContactStorageEvent(this, 2));
		} else {
			String server = stoJob.getCommunity().getHost();
			logger.warning("Failed to saved contacts to server " + server);
		}
	}	

	private ContactsList getContacts(InputSource is, boolean isLocal) {
		ContactsList contacts = null;
		String listSource = isLocal ? "local" : "remote";
		
		// The parser is told whether the source is the local file or the server copy.
		ContactsParser cp = new ContactsParser(isLocal);

		cp.parse(is);
		contacts = cp.getContactList();

		if (contacts == null || contacts.isEmpty()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(listSource + " contacts list is empty.");
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(listSource + " contacts list size " + contacts.size());
			}
		}
		
		// When the parser reports that it changed the list while loading, a full save is
		// scheduled; that job builds its list from the cache when it runs, not from this list.
		if (contacts != null && contacts.isModifiedWhenLoaded()) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("getContacts: Contact list modified while loading it, saving contacts");
			}
			saveContacts();
			// Cleared so the returned list does not appear modified to later checks.
			contacts.setIsModifiedWhenLoaded(false);
		}
		
		return contacts;
	}

	private static class ContactsComparator implements Comparator {
		private static ContactsComparator comparator = new ContactsComparator();

		static ContactsComparator getInstance() {
			return comparator;
		}

		public int compare(Object obj1, Object obj2) {
			Contact c1 = (Contact)obj1;
			Contact c2 = (Contact)obj2;
			// Plain String.compareTo is used, so ordering is case-sensitive: "Zed" sorts before
			// "alice" because upper-case letters have lower character codes.
			return c1.getName().compareTo(c2.getName());
		}
	}

	
	/*
	 ********************************************************************************
	 * Contacts Listener Support
	 ********************************************************************************
	 */	

	/**
	 * Register contact storage listener
	 * 
	 * @param aListener
	 */
	public void addContactStorageListener(ContactStorageListener aListener) {
		if (aListener != null) {
			// The Eclipse ListenerList compares by equality by default, so adding the same
			// listener twice keeps a single entry.
			getContactStorageListeners().add(aListener);
		}
	}

	/**
	 * Remove contact storage listener
	 * 
	 * @param aListener
	 */
	public void removeContactStorageListener(ContactStorageListener aListener) {
		// A no-op when no listener was ever registered.
		if (aListener != null && csListeners != null) {
			csListeners.remove(aListener);
		}
	}

	private ListenerList getContactStorageListeners() {
		if (csListeners == null) {
			csListeners = new ListenerList();
		}

		return csListeners;
	}

	private void notifyListeners(final ContactStorageEvent event) {
		if (csListeners == null) {
			return;
		}

		// The listeners run on the calling thread, which for saves and removals is a job thread.
		Object[] listeners = csListeners.getListeners();

		for (int i = 0; i < listeners.length; ++i) {
			final ContactStorageListener csListener = (ContactStorageListener)listeners[i];

			try {
				// A Throwable from one listener is swallowed so the remaining listeners still
				// receive the event.
				csListener.handleContactStorageEvent(event);
			} catch (Throwable t) {
				// Ignore
			}
		}
	}	
	
	/**
	 * The reset listener that clears everything when a user is reset.
	 * 
	 */
	private final MessageEventListenerInf resetListener = new MessageEventListenerInf() {
		public boolean canBeConsumed() { return false; }

		public void processEvent(MessageEvent event) {
			// Only schedules RemoveLocalContactsJob, so the file deletion and cache clearing
			// happen later on a job thread.
			removeContacts();
		}
	};
	
	/**
	 * Registers the reset listener once the MessageProcessor has started.
	 */
	private class MessageProcessorAdapter implements MessageProcessorListener {
		public void handleMessageProcessorEvent(MessageProcessorEvent mpe) {
			// On type 1 the adapter unregisters itself before registering the reset listener, so
			// the registration happens once.
			if (1 == mpe.getType()) {
				MessageProcessor.removeMessageProcessorListener(this);
				MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, resetListener);
			}
		}
	}
}
