/*
 * Keeps a process-wide in-memory cache of person objects, backed by per-community folders of XML
 * and photo files under the plugin's state location, and decides when directory lookups must be
 * scheduled. Lookups go through getPerson, which tries the exact key, then the opposite
 * address-type key, then the stored XML file, and finally a case-insensitive scan; a hit from a
 * file is added to the cache and announced as a create event. Saving runs as a background job that
 * writes any photo first, swapping its bytes in the directory info for a file path, and then
 * writes the XML. File names come straight from the contact id or, when the index option is on,
 * from a per-folder .index properties file that maps contact ids to generated names. lookupNeeded
 * and loadPersonData use the lastUpdate stamp and the lookup-expiration preference to decide
 * whether a DirectoryLookupThread job is scheduled.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class PeopleCacheMgr {

	/**
	 * Created eagerly when the class loads; because the constructor reads
	 * PeoplePlugin.getDefault(), the plugin must already be available at that point.
	 */
	private static PeopleCacheMgr peopleCacheMgr = new PeopleCacheMgr();
	
	private static final Logger logger = Logger.getLogger(PeopleCacheMgr.class.getName());
	
	private static final Logger personCacheLoaderLogger = Logger.getLogger("st.PersonCacheLoader");
	
	/**
	 * Keyed by PeopleUtil.getPersonKey(contactId, emailFlag, communityId); every read and write
	 * synchronizes on this map itself, not on the manager.
	 */
	private final HashMap<String, PersonImpl> personCache = new HashMap<String, PersonImpl>(350);
	
	//key = absolute path of the index file
	private final HashMap<String, Properties> indexCache = new HashMap<String, Properties>();
	
	/**
	 * Ids of persons added through addToLookupCache; removePerson drops an entry so the set does
	 * not outlive the cached person.
	 */
	private final HashSet<String> lookupCache = new HashSet<String>(100);
	
	private static final String PREF_SET_DIRECTORY_INFO_ON_LOOKUP_FAILURE_WHEN_UI_THREAD_IS_WAITING = "setDirectoryInfoOnLookupFailureWhenUiThreadIsWaiting";
	
	protected static final String KEEP_IN_CACHE = "keep_in_cache";
	
	protected static final String CHECKED_LOCAL_PERSON_CACHE_DATA = "checked_local_person_cache_data";
	
	protected static final Boolean TRUE = Boolean.TRUE;
	
	protected static final Boolean FALSE = Boolean.FALSE;
	
	/**
	 * Read once in the constructor; when true, cache misses fall back to linear equalsIgnoreCase
	 * scans over every cached person.
	 */
	private final boolean isCaseInsensitive;
		
	/**
	 * Read once in the constructor; when true, file names come from the per-folder .index mapping
	 * instead of directly from the contact id.
	 */
	private final boolean usePersonFileIndex;
	
	private File personCacheDir;
	
	/**
	 * Caches resolved community folders; getCommunityFolder re-creates and re-caches an entry
	 * whose directory no longer exists on disk.
	 */
	private Hashtable<String, File> communityDirs = new Hashtable<String, File>(10);

	/**
	 * Resolved lazily on first use and shared by all instances, since it only points at a bundled
	 * resource.
	 */
	private static File placeholderImageFile;
	
	private PeopleCacheMgr() {
		isCaseInsensitive = PeoplePlugin.getDefault().isCaseInsensitive();
		usePersonFileIndex = PeoplePlugin.getDefault().usePersonFileIndex();
	}
	
	public static PeopleCacheMgr getInstance() {
		return peopleCacheMgr;
	}
	
	/**
	 * Looks up by the full cache key; on a miss with case-insensitivity enabled, it compares every
	 * cached person's id ignoring case and returns the first match.
	 */
	protected PersonImpl getPerson(String id) {
		PersonImpl person = null;
		if(id == null) {
			return person;
		}
		synchronized (personCache) {
			person = personCache.get(id);
			if( (person == null) && (isCaseInsensitive) ) {
				for(PersonImpl p : personCache.values()) {
					if(p.getId().equalsIgnoreCase(id)) {
						person = p;
						break;
					}
				}
			}
		}
		return person;
	}
	
	/**
	 * True only when the KEEP_IN_CACHE data entry has been set and is not FALSE; a person that
	 * never had the flag set counts as not perma-cached.
	 */
	protected boolean isPermaCached(final Person person) {
		boolean permaCached = false;
		if(person != null && ((PersonInternal)person).getData(KEEP_IN_CACHE)!=null){
			Boolean b = (Boolean)((PersonInternal)person).getData(KEEP_IN_CACHE);
			permaCached = b == null || b.booleanValue();			
		}
		return permaCached;
	}
	
	protected void permaCache(final Person person) {
		((PersonInternal)person).setData(KEEP_IN_CACHE, TRUE);			
	}
	
	/**
	 * Search mode 2 repeats the four-argument lookup in each community associated with communityId
	 * and stops at the first hit; other modes search only the given community.
	 */
	protected PersonImpl getPerson(String contactId, boolean isPermEmailAddress, String communityId, boolean loadFromStorage, int searchMode) {
		PersonImpl person = getPerson(contactId, isPermEmailAddress, communityId, loadFromStorage);
		// search mode 2: also search the associated communities
		if ( person == null && 2 == searchMode) {
			List<String> communityIds = CommunityUtil.getAssociatedCommunityIdList(communityId);
			// Make sure we won't check the same communityId again
			communityIds.remove(communityId);
			if (person == null && communityIds.size() > 0) {
				for(int i=0;i<communityIds.size();i++) {
					person = getPerson(contactId, isPermEmailAddress, communityIds.get(i), loadFromStorage);
					if (person != null) {
						break;
					}
				}
			}
		}
		return person;
	}
	
	/**
	 * Tries, in order: the exact key; the key for the opposite address type (adopting that type
	 * and key if it hits); the stored XML file; and a case-insensitive scan. All of this runs
	 * under the personCache lock, so a storage load and its addPerson call happen atomically; the
	 * nested lock in addPerson works because Java monitors are reentrant.
	 */
	protected PersonImpl getPerson(String contactId, boolean isPermEmailAddress, String communityId, boolean loadFromStorage) {
		PersonImpl person = null;
		
		String key = PeopleUtil.getPersonKey(contactId, isPermEmailAddress, communityId);
		
		synchronized(personCache) {		
			person = personCache.get(key);
			
			if(person==null) {
				//look for opposite address type
				String oppositeKey = PeopleUtil.getPersonKey(contactId, !isPermEmailAddress, communityId);
				person = personCache.get(oppositeKey);
				if(person!=null) {
					isPermEmailAddress = !isPermEmailAddress;
					key = oppositeKey;
				}
			}
			
			if(person==null && loadFromStorage) {
				// With addToCache true, a valid parsed person whose contact id matches is also put
				// into the cache and a create event is sent.
				person = loadPersonFromStorage(contactId, isPermEmailAddress, communityId, true);
			}
			
			if( person == null ) {
				// this is a special case where the telephoneNumber contactId type
				// contains special characters to detect and parse but we do not support
				// case insensitivity, so when we have a miss check for case insensitive match
				// just in case someone wrote this exact value with different case
				boolean telKey = "telephoneNumber".equals(PeopleUtil.getPersonTypeFromContactId(contactId));
				if(telKey || isCaseInsensitive) {
					for(PersonImpl p : personCache.values()) {
						// The case-insensitive branch compares full keys, while the telephone
						// branch compares only contact ids, so a telephone match can come from any
						// community.
						if((isCaseInsensitive && key.equalsIgnoreCase(p.getId()))||(telKey && contactId.equalsIgnoreCase(p.getContactId()))) {
							person = p;
							break;
						}
					}
				}
			}
		}
		
		return person;
	}
	
	/**
	 * Fills in directory info synchronously for each PersonInternal in the array; other Person
	 * implementations are skipped.
	 */
	protected void loadLocalPersonData( Person[] persons ) {
		
		logger.fine("PeopleCacheMgr loadLocalPersonData(Person[] persons) is called");
		
		for(int i=0;i<persons.length;i++) {
			if( persons[i] instanceof PersonInternal ) {
				loadLocalPersonData((PersonInternal)persons[i], false);
			}
		}
	}
	
	/**
	 * Copies directory info from the stored XML file onto the person, either inline or on a new
	 * thread when updateAsync is true, and returns what was found (null if there is no file or no
	 * info). The CHECKED flag is set even on a miss, so lookupNeeded reads the local cache at most
	 * once per person.
	 */
	private DirectoryInfo loadLocalPersonData( final Person person, boolean updateAsync ) {
		
		DirectoryInfo fDirInfo = null;
		
		final Person storedPerson = loadPersonFromStorage(person);

		if( storedPerson != null ) {
			
			fDirInfo = storedPerson.getDirectoryInfo();
			
			if( fDirInfo != null ) {
				
				if( updateAsync ) {
				
					final DirectoryInfo fDirInfo1 = fDirInfo;
				
					// The asynchronous path still returns fDirInfo immediately, so the caller can
					// decide on a lookup before setDirectoryInfo has run on the person.
					new Thread(
						new Runnable() {
							public void run() {
								person.setDirectoryInfo(fDirInfo1);
							}
						}
					).start();
				}
				
				else {
					person.setDirectoryInfo(fDirInfo);
				}
				
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(new StringBuilder(String.valueOf(LogMessages.PeopleCacheMgr_3)).append(person.getDisplayName()).toString()); //$NON-NLS-1$
				}				
			}
		}
		
		((PersonInternal)person).setData(CHECKED_LOCAL_PERSON_CACHE_DATA, Boolean.TRUE);
		
		return fDirInfo;
	}
	
	private PersonImpl loadPersonFromStorage(Person person) {
		// Uses isExternal() as the email-address flag and does not add the result to the cache, so
		// this only reads data for an existing object.
		return loadPersonFromStorage(person.getContactId(), person.isExternal(), person.getCommunityId(), false);
	}
	
	/**
	 * Returns null when no file name can be resolved (for example, the index has no entry and
	 * create is false), when the file is missing, or when parsing yields nothing; I/O errors in
	 * name resolution are only logged.
	 */
	private PersonImpl loadPersonFromStorage(String contactId, boolean withEmailAddress, String communityId, boolean addToCache) {
		PersonImpl person = null;
		File file = null;
		try {
			file = getPersonFile(contactId, communityId, false);
		}
		catch(IOException e) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.exLoadingPersonFile, e); //$NON-NLS-1$
			}
		}
		
		if( file!=null && file.exists()) {
			
			if(personCacheLoaderLogger.isLoggable(Level.FINE)) {
				StringBuffer msg = new StringBuffer();
				msg.append("Parsing PersonCache XML file [");
				msg.append(contactId);
				msg.append(":");
				msg.append(file.getName());
				msg.append("]");
				// The Throwable is attached only to record the call stack of whoever triggered the
				// parse.
				personCacheLoaderLogger.log(Level.FINE, msg.toString(), new Throwable());
			}
			
			person = PersonParser.getInstance().parsePersonFile(file);

			// Cache the parsed person if requested
			if ((addToCache) && (person != null) && (person.isValid())) {
				// A file whose parsed contact id differs from the requested one is not cached,
				// which keeps a mismatched index entry from filing a person under the wrong key.
				if (person.getContactId().equals(contactId)) {
					addPerson(PeopleUtil.getPersonKey(contactId, withEmailAddress, communityId), person);
					PersonEvent event = new PersonEvent(this, PersonEvent.TYPE_CREATE, person);
					PeopleServiceImpl.getInstance().notifyPersonListeners(event);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, NLS.bind(LogMessages.PeopleCacheMgr_4, person.getContactId(), contactId)); //$NON-NLS-1$
					}
				}
			}
		}
			
		return person;
	}

	/**
	 * Returns null if contactId or communityId is null; otherwise builds the person, records the
	 * KEEP_IN_CACHE flag, and puts it in the cache, replacing any entry with the same key.
	 */
	protected PersonImpl createPerson(String contactId, boolean withEmailAddress, String providerId, String communityId, boolean permaCache) {
		
		PersonImpl p = null;
		
		if(contactId==null||communityId==null) {
			return p;
		}
		
		p = createPersonImpl(contactId, withEmailAddress, providerId, communityId);
		
		if( permaCache ) {
			p.setData(KEEP_IN_CACHE, TRUE);
		}
		
		else {
			p.setData(KEEP_IN_CACHE, FALSE);
		}
		
		String key = PeopleUtil.getPersonKey(contactId, withEmailAddress, communityId);
		
		addPerson(key, p);
		
		return p;
	}

	/**
	 * Delegates to PeopleServiceImpl's factory when the registered service is that class;
	 * otherwise it constructs a PersonImpl directly.
	 */
	protected PersonImpl createPersonImpl(String contactId, boolean withEmailAddress, String providerId, String communityId) {
		PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
		
		PersonImpl p;
		
		if(peopleService instanceof PeopleServiceImpl) {
			p = ((PeopleServiceImpl)peopleService).createPerson(contactId, withEmailAddress, providerId, communityId);
		}
		
		else {
			p = new PersonImpl(contactId, withEmailAddress, providerId, communityId);
		}
		return p;
	}
	
	protected void addPerson(String key, Person person) {
		synchronized(personCache) {		
			personCache.put(key, (PersonImpl)person);
		}
	}
	
	/**
	 * Removes the cached entry and, if purge is set and an entry existed, deletes its photo and
	 * XML files while still holding the cache lock, so a concurrent storage load cannot re-read
	 * the files mid-removal.
	 */
	protected Person removePerson(String key, boolean purge) throws IOException {
		PersonImpl person = null;
		
		synchronized(personCache) {				
			person = personCache.remove(key);
				
			if(purge && person!=null ) {
				//delete caches of image files, etc.
				removePersonFiles(person);
			}
		}
		
		synchronized(lookupCache) {
			if(lookupCache.contains(key)) {
				lookupCache.remove(key);
			}
		}
		
		return person;
	}
	
	/**
	 * Deletes the photo named by the ImagePath directory entry, then the XML file; with create set
	 * to false, no index entry is generated just to find the file.
	 */
	protected void removePersonFiles(Person person) throws IOException {
		if(person!=null) {
			DirectoryInfo di = person.getDirectoryInfo();
			
			if(di!=null) {
				String imagePath = (String)di.get("ImagePath");
				
				if(imagePath!=null) {
					File dataFile = new File(imagePath);
					
					if(dataFile.exists()) {
						dataFile.delete();
					}
				}
			}
			
			File personFile = getPersonFile(person.getContactId(), person.getCommunityId(), false);
			
			if(personFile!=null && personFile.exists()) {
				personFile.delete();
			}		
		}
	}
	
	/**
	 * Schedules one lookup job for every cached person of the community, with no anonymous or
	 * in-progress filtering, no login check, and no force flag.
	 */
	protected void loadPersonData(String communityId) {
		//get all persons for community
		Person[] persons = getPersonsByCommunity(communityId);
		
		DirectoryLookupThread dlt = new DirectoryLookupThread( persons );
		dlt.setSystem(true);
		dlt.schedule();
	}
	
	protected void loadPersonData(Person person, boolean force) {
		Person[] persons = new Person[]{person};
		loadPersonData(persons, force);
	}
	
	/**
	 * Synchronized on the manager so that the in-progress check and the scheduling cannot
	 * interleave between callers. It returns without scheduling when nothing remains after
	 * filtering or when no person's community is logged in.
	 */
	protected synchronized void loadPersonData(Person[] persons, boolean force) {		
		if(persons==null||persons.length==0) {
			return;
		}

		persons = filterLookupPersons(persons);
		
		if(persons==null||persons.length==0) {
			return;
		}

		if(!isAnyCommunityLoggedIn(persons)) {
			return;
		}
		
		DirectoryLookupThread dlt = new DirectoryLookupThread( persons );
		
		dlt.setSystem(true);
		
		dlt.setForceLookup(force);
		
		// When the preference is on, a non-null Display.getCurrent() means the caller runs on the
		// SWT UI thread, and that fact is passed to the job.
		if( PeopleApiPlugin.getDefault().getPrefAsBoolean(PREF_SET_DIRECTORY_INFO_ON_LOOKUP_FAILURE_WHEN_UI_THREAD_IS_WAITING) ) {
			dlt.setIsUiThreadWaiting(Display.getCurrent()!=null);
		}
			
		dlt.schedule();
	}
	
	/**
	 * True as soon as one person's community exists and is logged in; an empty array gives false.
	 */
	private boolean isAnyCommunityLoggedIn(Person[] persons ) {
		boolean isLoggedIn = false;
		CommunityInternal c = null;
		for(int i=0;i<persons.length;i++) {
			c = CommunityUtil.getCommunity(persons[i].getCommunityId());
			if(c!=null&&c.isLoggedIn()) {
				isLoggedIn = true;
				break;
			}
		}
		return isLoggedIn;
	}
	
	protected void addToLookupCache(Person p) {
		synchronized(lookupCache) {
			lookupCache.add(p.getId());
		}
	}
	
	/**
	 * Drops anonymous persons and persons already held by a scheduled lookup job. The original
	 * array is returned unchanged when nothing is skipped; for example, with [a, b, c] where b is
	 * anonymous, the result is a new array [a, c].
	 */
	private Person[] filterLookupPersons( final Person[] persons ) {
		
		Person[] fResult = persons;
		
		ArrayList<Person> filteredList = null;
				
		for(int i=0;i<persons.length;i++) {
			if( isAnonymous(persons[i]) ) {
				
				if(filteredList==null) {
					filteredList = new ArrayList<Person>();
				}
				
				if(logger.isLoggable(Level.FINEST)) {
					logger.finest(NLS.bind("Skipping directory lookup for [{0}::{1}] User is anonymous.", //$NON-NLS-1$
						persons[i].getDisplayName(), persons[i].getContactId()));
				}
				
				filteredList.add(persons[i]);
			}
			else if( isDirectoryLookupInProgress(persons[i]) ) {
				
				if(filteredList==null) {
					filteredList = new ArrayList<Person>();
				}
				
				if(logger.isLoggable(Level.FINEST)) {
					logger.finest(NLS.bind("Skipping directory lookup for [{0}::{1}] Existing lookup already in progress.", //$NON-NLS-1$
						persons[i].getDisplayName(), persons[i].getContactId()));
				}
				
				filteredList.add(persons[i]);
			}
		}
		
		if(filteredList!=null && filteredList.size()>0) {
			
			ArrayList<Person> retList = new ArrayList<Person>(persons.length);
			
			for(int i=0;i<persons.length;i++) {
				// contains uses equals, so any person equal to a skipped one is also removed.
				if(!filteredList.contains(persons[i])) {
					retList.add(persons[i]);
				}
			}
			
			fResult = retList.toArray(new Person[retList.size()]);
		}
	
		return fResult;
	}
	
	private boolean isAnonymous( final Person p ) {
		boolean fResult = false;
		
		if( p instanceof PersonInternal ) {
			fResult = ((PersonInternal)p).isAnonymous();
		}
		
		return fResult;
	}
	
	/**
	 * Asks the Eclipse job manager for jobs in the family identified by this manager and checks
	 * whether any DirectoryLookupThread among them already contains the person.
	 */
	private boolean isDirectoryLookupInProgress( final Person p ) {
		
		boolean fResult = false;
		
		Job[] peopleJobs = Job.getJobManager().find(this);
		
		Job peopleJob = null;
		
		for(int j=0;j<peopleJobs.length;j++) {
			
			peopleJob = peopleJobs[j];
				
			if(peopleJob instanceof DirectoryLookupThread) {
								
				if(((DirectoryLookupThread)peopleJob).contains(p)) {
					fResult = true;
				
					break;
				}
			}
		}

		return fResult;
	}
	
	/**
	 * Returns false for null or anonymous persons and for persons missing a contact or community
	 * id. Otherwise it judges freshness from the person's directory info or, the first time only,
	 * from the locally stored file.
	 */
	public synchronized boolean lookupNeeded(Person p) {
		
		if(p!=null && logger.isLoggable(Level.FINE)) {
			logger.fine(new StringBuilder("PeopleCacheMgr lookupNeeded(Person person) is called: ").append(p.getDisplayName()).toString());
		}
		
		boolean lookupNeeded = false;
		
		if(p==null||isAnonymous(p)||p.getContactId()==null||p.getCommunityId()==null) {
			return lookupNeeded;			
		}
		
		DirectoryInfo di = p.getDirectoryInfo();
		
		if(di!=null) {
			lookupNeeded = lookupNeeded(di);
		}

		else {			
			
			//makes sure cache will only be examined once
			Boolean b = (Boolean)((PersonInternal)p).getData(CHECKED_LOCAL_PERSON_CACHE_DATA);
			
			// if we've already checked here then we're here again because we were able to
			// retrieve the user but some how still have no directory info.
			if( b != null && b.equals(Boolean.TRUE) ) {
				// so there is no local data, need directory lookup.
				lookupNeeded = true;
			}
			else {
				// loadLocalPersonData sets the CHECKED flag, so the next call with still-empty
				// directory info goes straight to the true branch above.
				lookupNeeded = lookupNeeded(loadLocalPersonData(p, true));
			}
		}
		
		return lookupNeeded;
	}
	
	/**
	 * A lookup is needed when there is no info, no lastUpdate value, an unparsable value, or an
	 * expiration of zero days or less. Otherwise it is needed once lastUpdate plus the expiration
	 * is in the past.
	 */
	private boolean lookupNeeded(DirectoryInfo di) {
		boolean lookupNeeded = false;
		
		if(di!=null) {
			String lastUpdateStr = (String)di.get("lastUpdate");
			
			if(lastUpdateStr!=null) {
				try {
					long lastUpdate = Long.parseLong(lastUpdateStr);
					long now = System.currentTimeMillis();
					int numDays = PeoplePlugin.getDefault().getLookupExpiration();
					
					if(numDays<=0) {
						lookupNeeded = true;
					}
					else if(lastUpdate+(numDays*24L*60*60*1000)<now) {
						lookupNeeded = true;
					}
				}
				catch(NumberFormatException e) {
					lookupNeeded = true;
				}
			}
			else {
				//no last update found, lookup needed
				lookupNeeded = true;
			}
		}
		else {
			lookupNeeded = true;
		}
		
		return lookupNeeded;
	}
	
	/**
	 * Search mode 2 widens the match to the associated communities of communityId; any other mode
	 * filters by communityId alone.
	 */
	protected Person[] getPersonsByCommunity(String communityId, int searchMode) {
		Person[] persons = null;
		
		// search mode 2: include the associated communities
		if(2 == searchMode) 	 {
			persons = getPersonsByCommunity(CommunityUtil.getAssociatedCommunityIdList(communityId));
		} else {
			persons = getPersonsByCommunity(communityId);
		}
		return persons;
	}
	
	/**
	 * Filters a snapshot from getPersons, so the cache lock is not held while scanning; the result
	 * array's runtime type is PersonInternal[].
	 */
	protected Person[] getPersonsByCommunity(String communityId) {
		
		Person[] persons = getPersons();
		
		PersonImpl p = null;
		
		if(persons==null) {
			return new Person[0];
		}
		
		ArrayList<PersonImpl> relPersons = new ArrayList<PersonImpl>(persons.length);
		
		for(int i=0;i<persons.length;i++) {
			p = (PersonImpl)persons[i];
			
			if(communityId.equals(p.getCommunityId())) {
				relPersons.add(p);
			}
		}
		
		return relPersons.toArray(new PersonInternal[relPersons.size()]);
	}
	
	protected Person[] getPersonsByCommunity(List<String> communityIds) {
		
		Person[] persons = getPersons();
		
		PersonImpl p = null;
		
		if(persons==null) {
			return new Person[0];
		}
		
		ArrayList<PersonImpl> relPersons = new ArrayList<PersonImpl>(persons.length);
		
		for(int i=0;i<persons.length;i++) {
			p = (PersonImpl)persons[i];
			
			if(communityIds.contains(p.getCommunityId())) {
				relPersons.add(p);
			}
		}
		
		return relPersons.toArray(new PersonInternal[relPersons.size()]);
	}
	
	/**
	 * Removes the community's files, its cached folder, and its cached index properties, so the
	 * next getPersonFileName call rebuilds the index from disk. indexCache is guarded by this,
	 * matching the synchronized getPersonFileName.
	 */
	protected void deleteCommunity(String communityId) {
		File comFolder = getCommunityFolder(communityId);
		
		if(comFolder!=null&&comFolder.exists()) {
			//delete community folder
			
			FileUtils.cleanFolder(comFolder);
			communityDirs.remove(communityId);
			synchronized(this) {
				indexCache.remove(new File(comFolder, ".index").getAbsolutePath()); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Clears only the in-memory cache; files on disk and the index caches stay.
	 */
	protected void resetPersonCache() {
		synchronized(personCache) {
			personCache.clear();
		}
	}
	
	/**
	 * Removes the whole PersonCache folder, then forgets every cached folder and index so later
	 * calls re-create them.
	 */
	protected void deletePersistentCache() {
		File folder = getPersonCacheFolder();
		
		if(folder!=null &&folder.exists()) {
			FileUtils.cleanFolder(folder);
			communityDirs.clear();
			synchronized(this) {
				indexCache.clear();
			}
		}
	}
	
	/**
	 * Saves asynchronously, including the photo; savePersonFile below writes only the XML.
	 */
	protected void savePerson(Person person) {
		new SaveJob(person, true).schedule();
	}
	
	protected void savePersonFile(Person person) {
		new SaveJob(person, false).schedule();
	}
	
	/**
	 * Background system job that writes the photo first (when requested) and then the XML, so the
	 * XML holds the ImagePath rather than raw photo bytes. Failures are logged and the job still
	 * reports OK.
	 */
	private class SaveJob extends Job {
		Person person;
		boolean savePhoto;
		
		SaveJob(Person person, boolean savePhoto) {
			super("save person job"); //$NON-NLS-1$
			this.person = person;
			this.savePhoto = savePhoto;
			setSystem(true);
		}

		protected IStatus run(IProgressMonitor monitor) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.PeopleCacheMgr_8, person.getContactId(), ((PersonInternal)person).getCommunityProviderId()));
			}
				
			if(savePhoto) {
				savePersonPhoto(person);
			}
		
			try {
				// create is true so the index gets an entry for a person saved for the first time.
				File file = getPersonFile(person.getContactId(), person.getCommunityId(), true);		
				FileOutputStream out = new FileOutputStream(file);		
				PersonWriter.getInstance().writePerson(person, 2, out);
			}
			catch(Throwable t) {
				if(logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, NLS.bind(LogMessages.warn_exPersistingPerson, person.getContactId()), t); //$NON-NLS-1$
				}
			}

			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Writes the Photo bytes to a file, replaces the Photo entry with ImagePath, and pushes the
	 * changed info through updateProperty. When there are no bytes, it deletes stale cached photos
	 * unless the community's directory factory matches a fixed class name.
	 */
	private void savePersonPhoto(Person p) {
		
		DirectoryInfo di = p.getDirectoryInfo();
		
		if(di!=null) {
			byte[] photo = (byte[])(di.get("Photo"));
			
			if(photo!=null) {		
				String ext = getImageExtension(di);
				File imgFile = savePersonPhoto(p, photo, ext);
				
				di.remove("Photo");
				di.put("ImagePath", imgFile.getAbsolutePath());
				
				if(p instanceof PersonImpl) {
					((PersonImpl)p).updateProperty("directoryInfo", di);
				}
			}
			else {
				String communityId = p.getCommunityId();
				if(communityId != null && 
						!this.isMessagingCommunity(CommunityUtil.getCommunity(communityId))) {
					deleteCachedPhoto(p);
				}
			}
		}
	}
	
	/**
	 * Compares the simple class name of the community's directory service factory with a fixed
	 * name, ignoring case; any exception, including a missing community or service, gives false.
	 */
	private boolean isMessagingCommunity(final Community community) {
		boolean isMessaging = false;
		String mName = "BluePagesDirectoryFactory";
		try {
			String oName = community.getService(DirectoryServiceFactory.SERVICE_TYPE).getClass().getSimpleName();
			isMessaging = mName.equalsIgnoreCase(oName);
		} catch (Exception e) {
			logger.log(Level.INFO, "", e);
		}
		return isMessaging;
	}
	
	/**
	 * Deletes every file in the community folder named after the person's file name plus a dot,
	 * except the XML; for example, with name p42, p42.jpg and p42.png go but p42.xml stays.
	 */
	private void deleteCachedPhoto(final Person person) {
		File folder = getCommunityFolder(person.getCommunityId());
		try {
			final String filename = getPersonFileName(folder, person.getContactId(), true);
			File[] photos = folder.listFiles(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					if (name.startsWith(filename + ".") && !name.endsWith(".xml")) {
						return true;
					}
					return false;
				}});
			if (photos != null && photos.length > 0) {
				for(int i=0;i< photos.length; i++) {
					File photo = photos[i];
					if(photo.exists()) {
						photo.delete();
						if(logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "Deleted cached photo: " + photo.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception e) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.info_exSavingPersonImage, e);
			}
		}
	}
	
	/**
	 * Maps the PhotoType text to an extension: "image/jpeg" becomes jpg, "image/png" becomes png,
	 * a missing or empty type defaults to jpg, and an unrecognized type such as "image/bmp"
	 * returns null.
	 */
	private String getImageExtension(DirectoryInfo di) {
		String ext = null;
		String type = (String)(di.get("PhotoType"));
		
		if(type!=null&&type.length()>0) {
			type = type.toLowerCase();
			if(type.indexOf("jpeg")>-1||type.indexOf("jpg")>-1) { //$NON-NLS-1$ //$NON-NLS-2$
				ext = "jpg"; //$NON-NLS-1$
			}
			else if(type.indexOf("gif")>-1) { //$NON-NLS-1$
				ext = "gif"; //$NON-NLS-1$
			}
			else if(type.indexOf("png")>-1) { //$NON-NLS-1$
				ext = "png"; //$NON-NLS-1$
			}
		}
		else {
			ext = "jpg"; //$NON-NLS-1$
		}
		
		return ext;
	}
	
	/**
	 * Returns null only for a null person. The file is named from the person's index file name
	 * plus the extension, and data that cannot be decoded as an image is overwritten with the
	 * placeholder image.
	 */
	private File savePersonPhoto(Person p, byte[] photo, String ext) {
		File file = null;
		
		if(p==null) {
			logger.finest("Class: PeopleCacheMgr, method: savePersonPhoto, person object is null"); //$NON-NLS-1$
			return file;
		}
		
		BufferedOutputStream bos = null;
		
		try {	
			File folder = getCommunityFolder(p.getCommunityId());
			
			String filename = getPersonFileName(folder, p.getContactId(), true);
			
			file = new File(folder, new StringBuilder(String.valueOf(filename)).append(".").append(ext).toString()); //$NON-NLS-1$
			
			if(logger.isLoggable(Level.FINE)) {
				logger.fine(new StringBuilder(String.valueOf(LogMessages.PeopleCacheMgr_19)).append(file.getAbsolutePath()).toString()); //$NON-NLS-1$
			}

			bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(photo);
			// The stream is closed again in finally, which covers the write-failure path; the
			// second close is harmless.
			bos.close();
		}
		catch(Exception e) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.info_exSavingPersonImage, e);
			}
		}
		finally {
			try {
				if(bos!=null)
					bos.close();
			}
			catch(Exception e) {}
		
		}
		
		if(!validateImageData(file)) {
			// replace image data with the place holder image
			try {
				FileUtils.copy(getPlaceholderImageFile(), file);
			}
			catch(Exception e) {
				logger.log(Level.WARNING, "Failed to copy place holder image file to person folder.", e); //$NON-NLS-1$
			}
		}
		
		return file;
	}

	private File getPlaceholderImageFile() {
		if(placeholderImageFile==null) {
			String placeholderFile = OSUtils.getFilePath( UiPlugin.getDefault(), "images/Image_Placeholder.png" ); //$NON-NLS-1$
			placeholderImageFile = new File(placeholderFile);
			if(!placeholderImageFile.exists()) {
				logger.warning(new StringBuilder("Can't find placeholder image file from: ").append(placeholderFile).toString()); //$NON-NLS-1$
			}
		}
		return placeholderImageFile;
	}
	
	/**
	 * Validates by decoding the file into an SWT image and disposing it at once; any failure,
	 * including a null file, returns false.
	 */
	private boolean validateImageData( File file ) {
		try {
			ImageDescriptor.createFromURL(
				new URL("file:///"+file.getAbsolutePath())).createImage().dispose(); //$NON-NLS-1$
		}
		catch(Exception e) {
			if( logger.isLoggable(Level.FINE) && file!=null ) {
				logger.log( Level.FINE, new StringBuilder("Invalid image data from: ").append(file.getAbsolutePath()).toString(), e );
			}	
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Resolves name.xml in the community folder. With the index enabled, it also deletes any file
	 * named directly from the contact id, so only the indexed copy remains. Returns null when no
	 * name can be resolved.
	 */
	private File getPersonFile(String contactId, String communityId, boolean create) throws IOException {
		File file = null;
		
		File folder = getCommunityFolder(communityId);
		
		String filename = getPersonFileName(folder, contactId, create);

		if(filename!=null) {
			file = new File(folder, new StringBuilder(filename).append(".xml").toString());
			
			if(usePersonFileIndex) {
				filename = PeopleUtil.getPersonFileName(contactId);				
					
				File oldFile = new File(folder, new StringBuilder(String.valueOf(filename)).append(".xml").toString()); //$NON-NLS-1$
					
				if(oldFile.exists()) {
					oldFile.delete();
				}
			}	
		}
		
		return file;
	}
	
	/**
	 * Creates the directory on first use; an entry whose folder was removed on disk is rebuilt
	 * instead of being returned stale.
	 */
	protected File getCommunityFolder(String communityId) {		
		File folder = communityDirs.get(communityId);
		
		if(folder==null||!folder.exists()) {
			folder = getPersonCacheFolder();
			
			folder = new File(folder, communityId);
			
			if(!folder.exists()) {
				folder.mkdirs();
			}
			
			communityDirs.put(communityId, folder);
		}
	    
		return folder;
	}
	
	private File getPersonCacheFolder () {
		if(personCacheDir==null) {
	    	IPath p = PeoplePlugin.getDefault().getStateLocation();
	    	personCacheDir = new File(p.toFile(), "PersonCache");
	    }

	    return personCacheDir;
	}
	
	/**
	 * With the index disabled, the name is derived from the contact id alone. Otherwise the
	 * folder's .index file is loaded once into indexCache, keyed by absolute path. A missing entry
	 * gets a new name only when create is true, and the whole index is written back at once.
	 * Synchronized so that concurrent creators cannot race on the shared Properties or the file.
	 */
	protected synchronized String getPersonFileName(File folder, String contactId, boolean create) throws IOException {
		
		if(!usePersonFileIndex) {
			return PeopleUtil.getPersonFileName(contactId);
		}
		
		String name = null;
		
		if(folder==null) {
			return name;
		}
		
		if(!folder.isDirectory()) {
			logger.fine("communityDir does not exsit or is not a directory."); //$NON-NLS-1$
			return null;
		}
		
		Properties props = null;
		
		File indexFile = new File(folder, ".index"); //$NON-NLS-1$
		
		props = indexCache.get(indexFile.getAbsolutePath());
		
		if(props==null) {
			props = new Properties();
			
			if(!indexFile.exists()) {
				// An empty index file is created first so the following load always has a file to
				// read.
				indexFile.createNewFile();
			}
			
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(indexFile));		
			props.load(bis);	
			indexCache.put(indexFile.getAbsolutePath(), props);
			bis.close();
		}
		
		name = (String)props.get(contactId);
		
		if(name==null && create) {
			name = generateUniquePersonFileName(props, contactId);
			props.put(contactId, name);
							
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(indexFile));
			props.store(bos, null);
			bos.close();
		}
		
		return name;
	}
	
	/**
	 * Repeats until the candidate "p" plus a generated id is not already used by another contact
	 * in this index.
	 */
	private synchronized String generateUniquePersonFileName(Properties props, String contactId ) {
		String name = null;
		
		while (name == null) {
			String proposedId = new StringBuilder("p").append(MessageProcessor.generateUniqueID()).toString(); //$NON-NLS-1$
			if(!props.containsValue(proposedId)) {			
				name = proposedId;
			}
			else {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine(NLS.bind("MessageProcessor.generateUniqueID returned an ID [{0}] that is already in use in the PersonCache index", proposedId));
				}
			}
				
		}
		
		return name;
	}
	
	/**
	 * Returns a snapshot array taken under the cache lock, so callers can iterate without holding
	 * the lock.
	 */
	protected Person[] getPersons() {
		Person[] persons = null;

		synchronized(personCache) {				
			persons = personCache.values().toArray(new PersonInternal[0]);
		}
		
		return persons;
	}
	
}
