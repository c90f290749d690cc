/*
 * Keeps one shared set of automatic-status preferences in step across a local XML file, each
 * community's configuration and remote per-community storage. The singleton reads the local file
 * when it is created. saveData pushes the preferences into every community's config, rewrites the
 * local file and schedules remote storage jobs for logged-in communities. When the default
 * community logs in, a retrieval job is scheduled, and handleRetrievalJobResults picks the local
 * or remote copy by timestamp and feeds it back through saveData. Newly created communities
 * receive the current preferences through a delayed background job, and asPrefs is the state all
 * these paths share.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.InputSource;

/**
 * Manager for automatic status settings. Settings are kept in a local
 * file and stored remotely per community; a more recent remote copy
 * replaces the local one.
 *
 */
public class AutoStatusStorageMgr extends StorageMgr {


	
	public static int STORAGE_KEY = 8195;
	
	private static final Logger logger = Logger.getLogger(AutoStatusStorageMgr.class.getPackage().getName());

	//	singleton instance
	private static AutoStatusStorageMgr manager = new AutoStatusStorageMgr(); 
	
	/**
	 * These flags gate remote saving and remote loading; init sets both to true.
	 */
	private boolean saveAutoStatus;
	private boolean loadAutoStatus;

	
	private static final boolean settingsHaveBeenLoaded = false;
	
	
	/**
	 * The preferences object
	 */
	private AutoStatusPrefs asPrefs;
	
	/**
	 * Set by getLocalAutoStatusPrefs when a non-empty local file is found.
	 * handleRetrievalJobResults uses it to decide whether to compare timestamps or to take the
	 * remote copy outright.
	 */
	private boolean localSettingExists;
	
	/**
	 * Runs once, for the eagerly created static instance, so the local file is read when the class
	 * is initialised.
	 */
	private AutoStatusStorageMgr() {
		super();
		init();
	}
	
	public AutoStatusPrefs getAutoStatusPrefs() {
		return asPrefs;
	}
	
	/**
	 * Get the single instance of AutoStatusStorageMgr
	 * @return
	 */
	public static AutoStatusStorageMgr getInstance() {
		return manager;
	}
	
	/**
	 * Returns the settingsHaveBeenLoaded constant, which is false.
	 */
	public boolean settingsHaveBeenLoaded() {
		return settingsHaveBeenLoaded;
	}

	/**
	 * Remote settings are only retrieved from the default community.
	 */
	private static final boolean useDefaultCommunityOnly = true;
	
	/**
	 * Initialize fields
	 */
	private void init()
	{
		loadAutoStatus = true;
		saveAutoStatus = true;
		asPrefs = getLocalAutoStatusPrefs();
	}
	
	private AutoStatusPrefs getLocalAutoStatusPrefs()
	{
		try
		{
			File f = getLocalStorageFile(AlertManagerPlugin.getDefault(), "autostatus.xml");
			// A missing or zero-length file counts as no local setting, and the method ends by
			// returning fresh default preferences.
			if(f != null && f.exists() && f.length() > 0)
			{
				localSettingExists = true;
				InputStream is = new FileInputStream(f);
				if(logger.isLoggable(Level.FINE))logger.fine(LogMessages.loadingLocalAutoStatusSettings + " " + f.getAbsolutePath());
				InputSource inputSource = getInputSource(is, true);
				// The true flag makes the parser treat this input as the local copy.
				return getAutoStatusPrefs(inputSource, true);
				
			}
			else
			{
				localSettingExists = false;
				if(logger.isLoggable(Level.FINE))logger.fine(LogMessages.localAutoStatusPrefsNotExist);
			}
		}
		catch(Exception e)
		{
			// Any failure while reading or parsing falls through to default preferences.
			// localSettingExists keeps the value set before the failure, so a non-empty file that
			// fails to parse still counts as present.
			if(logger.isLoggable(Level.WARNING))logger.log(Level.WARNING, LogMessages.warn_exLoadinLocalAutoStatusSettings, e);
		}
		return new AutoStatusPrefs();

	}
	

	
	/** 
	 * Save local settings and store remote copy per community
	 */
	public void saveData(AutoStatusPrefs asPrefs)
	{
		// A null argument is only logged, and nothing is applied or saved.
		if(asPrefs != null)
		{
			// Order: community configs first, then the local file, then remote storage when
			// saveAutoStatus allows it.
			applyAutoStatusPrefs(asPrefs);
			saveLocalSettings(asPrefs);

			if(saveAutoStatus)
				saveAutoStatusPrefs(asPrefs);
			else if (logger.isLoggable(Level.FINE))
				logger.fine(LogMessages.notSavingAutoStatusPrefsRemotely);

		}
		else
		{
			if(logger.isLoggable(Level.FINE))logger.fine(LogMessages.applyAutoStatusPresfsFailed);
		}
	}
	
	
	/**
	 * Apply to all communities.
	 * @param asp
	 */
	private void applyAutoStatusPrefs(AutoStatusPrefs asp)
	{
		// A null or empty community list means no config is touched.
		List comms = CommunityUtil.getAllCommunities();
		if(comms != null && comms.size() > 0)
		{
			Iterator it = comms.iterator();
			while(it.hasNext())
			{
				CommunityInternal itic = (CommunityInternal)it.next();
				applyAutoStatusPrefs(itic, asp);
			}
		}

	}
	
	/**
	 * Apply settings to the selected community
	 * @param community
	 */
	private void applyAutoStatusPrefs(CommunityInternal community, AutoStatusPrefs asp)
	{
		// Copies each preference onto the community's config and then hands the config to the
		// community manager. An update failure is logged at INFO and does not stop the loop over
		// the other communities.
		CommunityConfig config = community.getConfig();
		
		config.setAwayWhenLocked(asp.getAwayWhenLocked());
		config.setAvailableWhenUnlocked(asp.getBackWhenUnlocked());
		
		config.addLockMessage(asp.getSelectedLockedMsg());
		
		config.setAutoAwayTimeoutEnabled(asp.getAvToAway());
		config.setAutoAwayTimeout(asp.getMinutes());
		
		config.setAutoActiveEnabled(asp.getAwayToAv());
		
		config.addIdleMessage(asp.getSelectedIdleMsg());
		
		config.setLogoutWhenIdle(asp.logoutWhenIdle());
		config.setLogoutWhenLocked(asp.logoutWhenLocked());
		
		config.setLockWhenNotesLocked(asp.isNotesLock());
		
		// -1 means no status was chosen, so the config keeps its current idle or lock status. Any
		// other value is converted by PeopleUtil.convertToRtcStatus before it is set.
		if(asp.getStatusWhenIdle() !=(-1))
			config.setIdleStatus(PeopleUtil.convertToRtcStatus(asp.getStatusWhenIdle()));
		
		if(asp.getStatusWhenLocked() !=(-1))
			config.setLockStatus(PeopleUtil.convertToRtcStatus(asp.getStatusWhenLocked()));
		
		try
		{
			CommunityUtil.getCommunityMgr().updateCommunity(config);
		}
		catch(Exception e)
		{
			if(logger.isLoggable(Level.INFO))logger.log(Level.INFO, LogMessages.warn_exUpdatinCommunityAutoStatusSettings, e);		
		}
		
		
	}

	/**
	 * Apply the current settings to a newly created community.
	 */
	public void handleCommunityCreatedEvent(CommunityLifecycleEvent evt) {


		// The job runs 1500 ms later as a short system job. It reads asPrefs when it runs, not
		// when the event arrives, so a save made in between is what gets applied.
		ApplyAutoStatusPrefsJob job = new ApplyAutoStatusPrefsJob(evt.getCommunityId());
		job.setSystem(true);
		job.setPriority(Job.SHORT);
		job.schedule(1500);

	}
	
	/**
	 * Job to apply settings
	 *
	 */
	private class ApplyAutoStatusPrefsJob extends Job
	{
		
		String communityId;
		
		ApplyAutoStatusPrefsJob(String cId)
		{
			super("ApplyAutoStatusPrefsJob");
			this.communityId = cId;
		}
		
		protected IStatus run(IProgressMonitor monitor)
		{
			
			// If the community no longer exists when the job runs, nothing is applied; the job
			// reports OK either way.
			CommunityInternal comm = CommunityUtil.getCommunity(communityId);
			if(comm != null)
			{
				applyAutoStatusPrefs(comm, asPrefs);
			}
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Write the settings to the local storage file.
	 * 
	 */
	private void saveLocalSettings(AutoStatusPrefs asp) 
	{
		if(logger.isLoggable(Level.FINE))logger.fine(LogMessages.savingAutoStatusPrefs);
		
		try
		{
			File file = getLocalStorageFile(AlertManagerPlugin.getDefault(), "autostatus.xml");
			// The local copy is written with output format 2, while the remote string in
			// saveAutoStatusPrefs uses format 0.
			OutputStream os = new FileOutputStream(file);
			AutoStatusWriter writer = AutoStatusWriter.getInstance();
			writer.writeAutoStatus(asp, 2, os);
		}
		catch(Exception e)
		{
			if(logger.isLoggable(Level.WARNING))logger.log(Level.WARNING, LogMessages.warn_exSavingAutoStatusPrefs, e);		
		}
	}

	
	/**
	 * Save to remote storage
	 */
	private void saveAutoStatusPrefs(AutoStatusPrefs asp)
	{
		// The XML string is built once and reused for every community.
		String autoStatusString = AutoStatusWriter.getInstance().getAutoStatusAsString(asp, 0);
		List comms = CommunityUtil.getAllCommunities();
		if(comms != null && comms.size() > 0)
		{
			Iterator it = comms.iterator();
			while(it.hasNext())
			{
				CommunityInternal comm = (CommunityInternal)it.next();
				saveAutoStatusPrefs(comm, autoStatusString);				
			}
		}
	}
	
	/**
	 * Save per community
	 * @param comm
	 * @param autoStatusString 
	 */
	private void saveAutoStatusPrefs(CommunityInternal comm, String autoStatusString)
	{
		// Communities that are not logged in are skipped and get no remote copy from this save.
		if(comm.isLoggedIn())
		{
			if(logger.isLoggable(Level.FINE)){
				String msg = NLS.bind(LogMessages.savingRemoteAutoStatusPrefs, comm.getAlias());
				logger.fine(msg);
			}
			scheduleStorageJob(new AutoStatusStorageJob(comm, autoStatusString));	
		}
	}
	
	/**
	 * Retrieve the remote auto status settings when the default community logs in.
	 */
	public void handleCommunityLogin(String communityId) {
		
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		
		if(community == null) {
			return;
		}

		// Only the default community triggers retrieval; logins to other communities return here.
		if(useDefaultCommunityOnly && !CommunityUtil.isDefaultCommunity(community.getId())) return;

		if(this.loadAutoStatus){
			AutoStatusRetrievalJob job = new AutoStatusRetrievalJob(community);
			scheduleRetrievalJob(job);
		}
		else 				
			if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.remoteAutoStatusIsFalse);

	}


	protected void handleStorageJobResults(StorageJob storageJob) {

	}

	
	/**
	 * Handle the retrieved remote auto status settings
	 */
	protected void handleRetrievalJobResults(RetrievalJob job) {
		AutoStatusPrefs alertPrefs = null;
		
		// Status 1 takes the branch that parses the retrieved settings. Any other status keeps the
		// current asPrefs, which is then saved again below.
		if(1 == job.getRetreivalStatus())
		{
			if(logger.isLoggable(Level.FINE)){
				String msg = NLS.bind(LogMessages.autoStatusRetrievedFromCommunity, job.getCommunity().getAlias());
				logger.fine(msg);
			}
			
			// The job is cast to AutoStatusRetrievalJob, the retrieval job type this class
			// schedules in handleCommunityLogin.
			InputSource is = getInputSource(((AutoStatusRetrievalJob)job).getAutoStatusSettings());
			alertPrefs = getAutoStatusPrefs(is, false);
			if(alertPrefs != null && localSettingExists)
			{
				// A local lastUpdated of "0" is replaced with the current time in milliseconds, so
				// an unstamped local copy carries a timestamp of now when it is compared with the
				// remote one.
				if(asPrefs.getLastUpdated().equals("0"))
					asPrefs.setLastUpdated(String.valueOf(System.currentTimeMillis()));
				
				if(isRemoteItemMoreRecent(asPrefs.getLastUpdated(), alertPrefs.getLastUpdated()))
				{
					asPrefs = alertPrefs;
					if(logger.isLoggable(Level.INFO))logger.log(Level.INFO,LogMessages.info_remoteAutoStatusIsMoreRecent);
				}
			}
            // Without a local file, any parsed remote copy is taken as is.
            if(alertPrefs != null && !localSettingExists)
            {
            	asPrefs = alertPrefs;
				if(logger.isLoggable(Level.FINE))logger.fine(LogMessages.localAutoStatusPrefsNotExist + ", use remote copy.");
            }
		}
		else
		{
			if(logger.isLoggable(Level.FINE)){
				String hostname = job.getCommunity().getHost();
				String msg = NLS.bind(LogMessages.remoteAutoStatusPrefsNotFound, hostname);
				logger.fine(msg);
			}
			if(asPrefs == null)asPrefs = new AutoStatusPrefs();

		}
		
		// Every outcome ends here. The chosen preferences are reapplied to all communities, the
		// local file is rewritten and, while saveAutoStatus is true, the result is stored back
		// remotely.
		saveData(asPrefs);

	}

	

	/**
	 * handleRetrievalJobResults checks the parsed result for null before using it.
	 */
	private AutoStatusPrefs getAutoStatusPrefs(InputSource is, boolean local)
	{
		AutoStatusParser parser = new AutoStatusParser(local);
		parser.parse(is);
		return parser.getAutoStatusPrefs();
	}

}
