/*
 * Keeps people's alerts in step with a stored copy on the default community. A save schedules
 * SaveAlertsJob, which gathers every person's alerts into an AlertList and serializes it. It then
 * starts a storage job, unless a job for the same content hash is already in flight, and finally
 * records a per-person snapshot in alertsByPerson for needsSaving and loadAlerts. On
 * default-community login, a retrieval job's result is parsed and merged into each person's
 * alerts, listeners are notified and a save follows. A failed or empty retrieval falls back to a
 * first-time migration job whose result is merged the same way. storageJobsInProcess is shared
 * between saveRemoteAlerts and AlertStorageJobListener.
 */
package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.alertmanager.strings.LogMessages;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityResolver;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

public class AlertStorageMgr extends StorageMgr {

	public static int STORAGE_KEY_ALERTS = 8194;
	public static int STORAGE_KEY_ALERTS_ORIGINAL = 113;
	private static final Logger logger = Logger.getLogger(AlertStorageMgr.class.getPackage().getName());
	/**
	 * Created eagerly at class load; the constructor is private, so getInstance is the only way
	 * in.
	 */
	private static AlertStorageMgr anncmtMgr = new AlertStorageMgr();
	private static final boolean useDefaultCommunityOnly = true;
	private static final boolean replaceEmtpyAlertList = true;

	// alerts per person id, as of the last save
	private HashMap<String, Vector<Alert>> alertsByPerson;
	
	/**
	 * Holds hashes of serialized lists whose storage jobs have not finished. It is wrapped as
	 * synchronized in init because entries are added by save jobs and removed by the job listener,
	 * which can run on different threads.
	 */
	private List<Integer> storageJobsInProcess = null;
	
	private AlertStorageMgr() {
		init();
	}

	public static AlertStorageMgr getInstance() {
		return anncmtMgr;
	}
	
	private void init() {
		storageJobsInProcess = Collections.synchronizedList(new LinkedList<Integer>());
	}

	public void saveAlerts() {
		this.saveAlerts(0);
	}
	
	/**
	 * Each call schedules a new job, and calls are not merged here; duplicate content is filtered
	 * later by hash in saveRemoteAlerts. The delay is in milliseconds.
	 */
	public void saveAlerts(long delay) {
		SaveAlertsJob job = new SaveAlertsJob();
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		job.schedule(delay);
	}

	
	private AlertList createAlertList() {
		AlertList list = new AlertList();
		// Current time as decimal epoch milliseconds.
		list.setLastUpdated(String.valueOf(System.currentTimeMillis()));
		list.setAlertMeWhens(getPersonAlertMeWhens());
		return list;
	}
	
	/**
	 * Flattens every known person's entries into one list; persons for whom getAlertMeWhens
	 * returns null or an empty list add nothing. The capacity of 100 is only a sizing hint.
	 */
	private List<AlertMeWhen> getPersonAlertMeWhens() {
		Person[] people = PeopleUtil.getPeopleService().getPersons();
		
		ArrayList<AlertMeWhen> results = new ArrayList<AlertMeWhen>(100);
		for (int inx=0; inx<people.length; inx++) {
			List<AlertMeWhen> alertMeWhens_person = getAlertMeWhens(people[inx]);
			if (alertMeWhens_person != null && alertMeWhens_person.size() > 0) {
				results.addAll(alertMeWhens_person);
			}
		}
		return results;
	}
	
	/**
	 * Returns null when the person has no alerts. Otherwise it returns one entry per alert, but
	 * only if the person's community is found, so the list can be empty. The shallow clone keeps
	 * the loop off the person's own vector.
	 */
	private List<AlertMeWhen> getAlertMeWhens(Person person) {
		List<AlertMeWhen> results = null;

		if (((PersonInternal) person).hasAlerts()) {
			@SuppressWarnings("unchecked")
			Vector<Alert> alerts = (Vector<Alert>) ((PersonInternal)person).getAlerts().clone();
			results = new ArrayList(alerts.size());
			for (Alert alert : alerts) {
				String param_2 = person.getContactId();
				
				CommunityInternal communityInternal = CommunityUtil.getCommunity(person.getCommunityId());
				if (communityInternal != null) {
					// The alias with user id is what resolveCommunityAlias later turns back into a
					// community id when lists are loaded.
					String param_3 = communityInternal.getAliasWithUserId();
					String param_4 = AlertMeWhen.TARGET_TYPE_PERSON;
					AlertMeWhen alertMeWhen = new AlertMeWhen(alert, param_2, person.isExternal(), param_3, param_4);
					results.add(alertMeWhen);
				}
			}
		}
	 	return results;
	}

	/**
	 * Synchronized so that checking for and adding the hash happen as one step across concurrent
	 * save jobs.
	 */
	private synchronized void saveRemoteAlerts(AlertList alertList) {

		String listAsString =  AlertsWriter.getInstance().getAlertsAsString(alertList,0);
		// Only the text from the first "alertMeWhen" onward is hashed, so anything written before
		// it does not affect the duplicate check.
		int hash = getAlertStringHashCode(listAsString);
		
		if (logger.isLoggable(Level.FINE)){
			logger.fine(LogMessages.AlertStorageMgr_42 + hash);
		}	
		
		// An identical list still being stored makes this save a logged no-op.
		if (storageJobsInProcess.contains(hash)) {
			if (logger.isLoggable(Level.FINE)){
				logger.fine(NLS.bind(LogMessages.AlertStorageMgr_40, listAsString) );
			}
		} else {
			
			// Recorded before the login check, and removed again below when no community is
			// logged in.
			storageJobsInProcess.add(hash);
			
	
			// Storage always goes through the default community, whatever community the people
			// belong to.
			CommunityInternal community = CommunityUtil.getDefaultCommunity();
			
			if (community != null && community.isLoggedIn()) {
				if (logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.AlertStorageMgr_0);
				}
				// The listener recomputes the hash from this job's string to remove it, so both
				// places must hash the same text.
				AlertsStorageJob job = new AlertsStorageJob(community, listAsString);
				
				job.addJobChangeListener(new AlertStorageJobListener());
				scheduleStorageJob(job);
				
			} else {
				// A hash of -1 means the string had no "alertMeWhen". Removing the hash here keeps
				// later saves of the same list, empty or not, from being skipped.
				storageJobsInProcess.remove(Integer.valueOf(hash));
				// Log-only branch; the hash was already removed above.
				if (hash == -1) {
					// no alertMeWhen in the string - storage key is -1	
					
					if (logger.isLoggable(Level.FINE)){
						logger.fine(LogMessages.AlertStorageMgr_43 + hash);
					}	
				}
			}
		}
	}

	/**
	 * Logins to unknown or non-default communities are ignored. For the default one, a retrieval
	 * job is scheduled; handleRetrievalJobResults casts such jobs back to AlertsRetrievalJob to
	 * read their result.
	 */
	protected void handleCommunityLogin(String communityId) {
		CommunityInternal community = null;
		community = CommunityUtil.getCommunity(communityId);
		
		if (community == null) {
			return; // community does not exist
		}
		
		if (useDefaultCommunityOnly && !CommunityUtil.isDefaultCommunity(community.getId())) {
			return;
		}
		
		// Both branches schedule the same system retrieval job.
		if (replaceEmtpyAlertList) {
			
			AlertsRetrievalJob job = new AlertsRetrievalJob(community);
			job.setSystem(true);
			scheduleRetrievalJob(job);
			
		} else {
			AlertsRetrievalJob alertsRetrievalJob = new AlertsRetrievalJob(community);
			alertsRetrievalJob.setSystem(true);
			scheduleRetrievalJob(alertsRetrievalJob);
		}
	}
	
	/**
	 * Schedules a save 5000 ms later; deleting the default community triggers nothing here.
	 */
	protected void handleCommunityDeleted(String communityId) {
		if (!CommunityUtil.isDefaultCommunity(communityId)) {
			saveAlerts(5000);
		}
	}
	
	
	protected void handleRetrievalJobResults(RetrievalJob job) {
			
		// Status 1 is the success case; the else branch handles failed retrieval.
		if (1 == job.getRetreivalStatus()) {
			if (logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.AlertStorageMgr_6+job.getCommunity().getAlias());
			}

			String input =  ((AlertsRetrievalJob) job).getAlerts();
			
			if (logger.isLoggable(Level.FINEST)){
				logger.finest(NLS.bind(LogMessages.AlertStorageMgr_41, input));
			}
			InputSource source = getInputSource(input);
			AlertList alertList = parseAlerts(source, false);
			if (alertList != null && !alertList.isEmpty()) {
				processAlerts(alertList, false);
			} else {
				if (alertList != null && !alertList.isEmpty()) {
					if (logger.isLoggable(Level.FINE)){
						logger.fine(LogMessages.AlertStorageMgr_10);
					}
				} else {
					if (logger.isLoggable(Level.FINE)){
						logger.fine(LogMessages.AlertStorageMgr_9);
					}
					// A null or empty remote list leads to the same first-time migration retrieval
					// as a failed retrieval.
					handleEmptyAlertLists(job.getCommunity());
				}
			}
		} else {
				/*
				 * retrieval failed - run the first time migration job
				 */
				if (logger.isLoggable(Level.FINE)){
					String id = job.getCommunity().getHost();
					logger.fine(LogMessages.AlertStorageMgr_13+id);
				}
				handleEmptyAlertLists(job.getCommunity());
		}
	}
	
	private void handleEmptyAlertLists(CommunityInternal community) {
		runFirstTimeAlertsRetrievalJob(community);
	}

	/**
	 * Merges entries into people without removing anything. Each person starts from a clone of
	 * their current alerts, and an alert is added only if the vector does not already contain an
	 * equal one. Each changed person is then set once and a PartnerStatusUpdate event is posted.
	 * isFirstTimeList only changes the log label.
	 */
	private void processAlerts(AlertList alertList, boolean isFirstTimeList) {
		String source = ((isFirstTimeList) ? "local" : "remote" );
		if (logger.isLoggable(Level.FINE)){
			Object[] arg0 = {Integer.valueOf(alertList.size()), source };
			logger.log(Level.FINE, NLS.bind(LogMessages.alert_list_size, arg0));
		}

		List<AlertMeWhen> alertMeWhens = alertList.getAlertMeWhens();
		if (alertMeWhens != null && alertMeWhens.size() > 0) {
			HashMap<String, Vector<Alert>> alertsByPerson_newVals = new HashMap<String, Vector<Alert>>();
			Iterator<AlertMeWhen> inx = alertMeWhens.iterator();
			while (inx.hasNext()) {
				AlertMeWhen alertMeWhen = inx.next();

				// Entries whose target type is not "person", compared case-insensitively, are
				// skipped.
				if (AlertMeWhen.TARGET_TYPE_PERSON.equalsIgnoreCase(alertMeWhen.getTargetType())) {

					PersonInternal person = getPerson(alertMeWhen);
					if (person == null) {
						continue;
					}
					
					// Keyed by person id so that several entries for one person build a single
					// vector before it is applied.
					Vector<Alert> alerts = alertsByPerson_newVals.get(person.getId());
					if (alerts == null) {
						alerts = (Vector<Alert>) person.getAlerts().clone();
						alertsByPerson_newVals.put(person.getId(), alerts);
					}
					
					Alert alert = alertMeWhen.getAlert();
					if (!alerts.contains(alert)) {
						alerts.add(alert);
					}
				}
			}

			// apply the merged alerts to each person and notify listeners
			Set<String>keys = alertsByPerson_newVals.keySet();
			Iterator<String> keysInx = keys.iterator();
			while (keysInx.hasNext()) {
				String personId = keysInx.next();
				Vector<Alert> alerts = alertsByPerson_newVals.get(personId);
				PersonInternal person = PeopleUtil.getPersonById(personId);

				person.setAlerts(alerts);
				MessageEventContext ctx = PeopleUtil.getMessageEventContext(
						MessageEventConstants.PartnerStatusUpdate,
						person, AlertStorageMgr.class.getName());
				
				ctx.setPreviousStatus(new Integer(0));
				MessageEventUtil.postMessageEvent(ctx);
			}
		}
		// Runs even when the list had no entries, so the merged state is written back and the
		// snapshot is refreshed.
		saveAlerts();
	}
	
	/**
	 * Resolves in this order. A null target id gives null. Next the community alias is tried, and
	 * if it does not resolve, the community of the first person found with the same contact id is
	 * used. If neither works, it logs and returns null. For example, with an unknown alias and two
	 * matches for the contact id, the first match's community is used.
	 */
	private PersonInternal getPerson(AlertMeWhen alertMeWhen) {
		PersonInternal personInternal = null;
		
		String targetId = alertMeWhen.getTargetId();
		if (targetId == null) {
			if (logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.AlertStorageMgr_21);
			}
			return personInternal;
		}
		
		String communityId = resolveCommunityAlias(alertMeWhen);
		
		if (communityId == null) {
			Person[] persons = PeopleUtil.getPeopleService().findPersonsByContactId(targetId);
			if (persons != null && persons.length > 0) {
				communityId = persons[0].getCommunityId();
			}
		}
	
		if (communityId != null) {
			personInternal = PeopleUtil.getPerson(targetId, communityId, alertMeWhen.isTargetExternal());
		} else {
			// could not resolve
			if (logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, NLS.bind(LogMessages.skip_alert_1, alertMeWhen.getTargetCommunityAlias()));			
			}
		}
		return personInternal;
	}
	
	private String resolveCommunityAlias(AlertMeWhen alertMeWhen) {
		String communityId = null;

		String communityAlias = alertMeWhen.getTargetCommunityAlias();
		communityId = CommunityResolver.getInstance().resolveCommunityAlias(communityAlias);

		return communityId;
	}

	/**
	 * No-op until a save job has built the snapshot, for a null person, or for a person without a
	 * snapshot entry.
	 */
	void loadAlerts(PersonInternal person) {
		if (alertsByPerson == null) {
			return;
		}
		if (person == null) {
			return;
		}
		Vector<Alert> alerts = alertsByPerson.get(person.getId());
		if (alerts != null) {
			person.setAlerts(alerts);
		}
		
	}

	private void runFirstTimeAlertsRetrievalJob(CommunityInternal community) {
		if (logger.isLoggable(Level.FINE)){
			logger.fine(LogMessages.AlertStorageMgr_39);
		}
		FirstTimeAlertsRetrievalJob job = new FirstTimeAlertsRetrievalJob(community);
		// Registering this manager routes completion to the done override below, which sends this
		// job type to handleFirstTimeAlertListRetrievalJobResults.
		job.addJobChangeListener(this);
		job.setPriority(Job.SHORT);
		job.setSystem(true);
		job.schedule();
	}

	private void handleFirstTimeAlertListRetrievalJobResults(FirstTimeAlertsRetrievalJob job) {
		// Only a successful job with non-blank text is parsed, using MigratedAlertsParser bound to
		// the job's community. Failure or blank input merges nothing and starts no save.
		if (1 == job.getRetreivalStatus()) {
			if (logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.AlertStorageMgr_25+job.getCommunity().getAlias());
			}

			String input = job.getAlerts();
			// skip empty input
			if (input != null && input.trim().length() > 0) {
				InputSource source = getInputSource(input);
				AlertList alertList = parseMigratedAlerts(source, job.getCommunity());
				if (alertList != null) {
					processAlerts(alertList, false);
				}
			}
		} else {
				if (logger.isLoggable(Level.FINE)){
					logger.fine(LogMessages.AlertStorageMgr_26+job.getCommunity().getAlias());
				}
		}
	}


	/**
	 * Only logs; in-flight hashes are cleared separately by AlertStorageJobListener.
	 */
	protected void handleStorageJobResults(StorageJob job) {
		if (1 == job.getStorageStatus()) {
			if (logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.AlertStorageMgr_27+job.getCommunity().getHost());
			}
			return;
		}
		logger.warning(LogMessages.AlertStorageMgr_28+job.getCommunity().getHost());
	}	

	/**
	 * Returns whatever the parser produced, possibly null, which the caller checks.
	 */
	private AlertList parseAlerts(InputSource source, boolean isFirstTimeList) {
		String prefix = ((isFirstTimeList) ? "local" : "remote");
		AlertsParser parser = new AlertsParser(isFirstTimeList);
		parser.parse(source);
		AlertList alertList = parser.getAlertList();

		if (alertList == null || alertList.isEmpty()) {
			logger.fine(prefix + LogMessages.AlertStorageMgr_31);
		} else {
			logger.fine(prefix + LogMessages.AlertStorageMgr_32 + alertList.size());
		}
		return alertList;
	}
	
	private AlertList parseMigratedAlerts(InputSource source, CommunityInternal community) {
		MigratedAlertsParser parser = new MigratedAlertsParser(community);
		parser.parse(source);
		AlertList alertList = parser.getAlertList();

		if (alertList == null || alertList.isEmpty()) {
			logger.fine(LogMessages.AlertStorageMgr_33);
		} else {
			logger.fine(LogMessages.AlertStorageMgr_34 + alertList.size());
		}
		return alertList;
	}

	/**
	 * First-time jobs are handled here; every other job goes to the superclass handler.
	 */
	public void done(IJobChangeEvent event) {
		// check which job completed - call appropriate method
		Job job = event.getJob();
		
		if (job instanceof FirstTimeAlertsRetrievalJob) {
			handleFirstTimeAlertListRetrievalJobResults((FirstTimeAlertsRetrievalJob) job);
		} else {
			super.done(event);
		}
	}
	
	/**
	 * Compares against the alerts recorded at the last save. Returns true when the person's alerts
	 * and those differ, or when only one side is non-null and non-empty.
	 */
	protected boolean needsSaving(PersonInternal person){

		// if manager not initialized, then everything needs saving
		if(alertsByPerson == null){
			// Before the first save job finishes there is no snapshot, so every person counts as
			// needing a save.
			return true;
		}
		// manager is initialized, so we just need to look for differences
		else{

			// we use the vector's "containsAll" method to check that the person's
			// alerts and the manager's list contain each other
			Vector<Alert> personAlerts, managersAlerts;

			personAlerts = person.getAlerts();
			managersAlerts = alertsByPerson.get(person.getId());

			// if both vectors not null, then check for differences
			if(personAlerts!=null && managersAlerts!=null){
				// Mutual containsAll ignores order and repeat counts; [a, a, b] against [a, b]
				// counts as equal, giving false.
				return !(personAlerts.containsAll(managersAlerts) && managersAlerts.containsAll(personAlerts));
			}
			// exactly one of the vectors may be null here
			else if(personAlerts==null){
				// person null, manager not null: needs save if manager not empty
				if(managersAlerts!=null){
					if((managersAlerts.size()>0)){
						return true;
					}
					else{
						return false;
					}
				}
			}
			else{
				// manager null, person not null: needs save if person not empty
				if(personAlerts!=null){
					if(personAlerts.size()>0){
						return true;
					}
					else{
						return false;
					}
				}
			}
		}
	
		// if have not detected needs for save by now, then return don't save
		return false;
	}	

	/**
	 * Builds the list, hands it to saveRemoteAlerts, then rebuilds the snapshot. The snapshot is
	 * updated even when storing was skipped as a duplicate or no community was logged in.
	 */
	private class SaveAlertsJob extends Job {
		SaveAlertsJob() {
			super("SaveAlertsJob");  //$NON-NLS-1$
		}

		protected IStatus run(IProgressMonitor monitor) {

			AlertList alertMeWhenList = createAlertList();

			if (logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.AlertStorageMgr_37);
			}
			
			saveRemoteAlerts(alertMeWhenList);

			updateAlertsByPerson(alertMeWhenList);

			return (Status.OK_STATUS);
		}

		/**
		 * Uses the same merge rule as processAlerts: a clone of each person's current alerts plus
		 * any listed alert not already contained. Persons without a resolvable entry get no key,
		 * so loadAlerts leaves them alone.
		 */
		private void updateAlertsByPerson(AlertList alertList) {
			HashMap<String, Vector<Alert>> newAlertsByPerson = new HashMap<String, Vector<Alert>>();

			Iterator<AlertMeWhen> inx = alertList.getAlertMeWhens().iterator();
			while (inx.hasNext()) {
				AlertMeWhen alertMeWhen = inx.next();

				if (AlertMeWhen.TARGET_TYPE_PERSON.equalsIgnoreCase(alertMeWhen.getTargetType())) {

					PersonInternal person = getPerson(alertMeWhen);
					if (person == null) {
						continue;
					}

					Vector<Alert> alerts = newAlertsByPerson.get(person.getId());
					if (alerts == null) {
						alerts = (Vector<Alert>) person.getAlerts().clone();
						newAlertsByPerson.put(person.getId(), alerts);
					}

					Alert alert = alertMeWhen.getAlert();
					if (!alerts.contains(alert)) {
						alerts.add(alert);
					}
				}
			}
			// Replaced in one assignment; the previous map object is not modified.
			alertsByPerson = newAlertsByPerson;
		}
	}
	
	
	// Removes finished storage jobs from the list of storage jobs in process.
	private class AlertStorageJobListener implements IJobChangeListener {

		public void aboutToRun(IJobChangeEvent event) {

		}

		public void awake(IJobChangeEvent event) {

		}

		/**
		 * Removing the finished job's hash lets the same content be saved again. The other
		 * listener methods do nothing.
		 */
		public void done(IJobChangeEvent event) {
			if (event.getJob() instanceof AlertsStorageJob) {
				
				AlertsStorageJob job = (AlertsStorageJob)event.getJob();
				
				if (job.getAlerts() !=null) {
					int hash = getAlertStringHashCode(job.getAlerts());
					
					// Integer.valueOf selects remove(Object); a plain int would call remove(int
					// index) and remove by position instead.
					if (storageJobsInProcess.remove(Integer.valueOf(hash))) {
						if (logger.isLoggable(Level.FINE)){
							logger.fine(LogMessages.AlertStorageMgr_44 +hash);
						}
					}
					
				}
			}
		}

		public void running(IJobChangeEvent event) {

		}

		public void scheduled(IJobChangeEvent event) {

		}

		public void sleeping(IJobChangeEvent event) {

		}
		
	}

	/**
	 * Hashes the part of the string starting at the first "alertMeWhen".
	 * 
	 * @param alertsAsString
	 * @return the hash code, or -1 if the string is null or has no "alertMeWhen"
	 */
	private int getAlertStringHashCode(String alertsAsString) {
		// Example: a string with no "alertMeWhen" and a null string both give -1.
		// "<list>alertMeWhen…" hashes only "alertMeWhen…".
		String alertsString = alertsAsString;
		int hash = -1;
		
		if (alertsString != null) {
			
			int n = alertsAsString.indexOf("alertMeWhen");//$NON-NLS-1$
			
			if (n != -1) {
				alertsString = alertsAsString.substring(n);
				hash = alertsString.hashCode();
			}
			
		}
		return hash;
	}

	/**
	 * Removes all alerts for all people associate with a community, but does not remove the alert storage in the
	 * alertsByPerson hash table.
	 * 
	 * @param communityId
	 */
	public void clearAlertsInMemory(String communityId) {
		// Only persons with non-empty alerts are touched. The snapshot is left as is, so a person
		// whose snapshot holds [a] now has null alerts and needsSaving returns true for them.
		BuddyListMgr buddyListMgr = BuddyListMgr.getInstance();
		Person[] persons = buddyListMgr.getAllPersonsByCommunity(communityId);
		for (int i = 0; i < persons.length; i++) {
			PersonInternal p = (PersonInternal) persons[i];
			Vector<Alert> alerts = p.getAlerts();
			if (alerts != null && alerts.size() != 0) {
				p.clearAlerts();
				p.setAlerts(null);
			}
		}	
	}

}
