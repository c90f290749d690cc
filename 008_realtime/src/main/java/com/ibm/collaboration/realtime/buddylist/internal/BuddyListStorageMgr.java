package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListProvider;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.community.internal.CommunityImpl;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityResolver;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.NodeUtil;
import com.ibm.collaboration.realtime.imhub.model.OnlineOnlyNodeFilter;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IGroupService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.BaseGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.storage.IStorageService;
import com.ibm.collaboration.realtime.storage.IStorageServiceListener;
import com.ibm.collaboration.realtime.storage.RetrievalJob;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageMgr;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;
import com.ibm.collaboration.realtime.storage.StorageServiceUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.MessageBoxWithCheckbox;
import com.ibm.collaboration.realtime.ui.util.HostnameUtil;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.Tested;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.InputSource;

/**
 * This singleton keeps the buddy list consistent between the local file buddylist.xml, the tree
 * and remote storage. Every job scheduled with this manager as listener reports back through
 * done().
 */
class BuddyListStorageMgr extends StorageMgr implements IJobChangeListener
{	
	public static final int STORAGE_KEY_BL = 0x2001;
	
	//Amount of time to pause tree updates while Community logins
	private static final int LOGIN_TREE_PAUSE_DURATION = 1000;
	//Amount of time to pause tree updates while Community logs out
	private static final int LOGOUT_TREE_PAUSE_DURATION = 1000;
	
	private static final String COMPLETE = "complete"; //$NON-NLS-1$
	
	 private static final String contactListFileName = "buddylist.xml"; //$NON-NLS-1$
	 private static final Logger logger = Logger.getLogger(BuddyListStorageMgr.class.getName());
	 /**
	  * The instance is created during class initialisation, so ImHub and CommunityApiPlugin must
	  * be available when this class is first used.
	  */
	 private static final BuddyListStorageMgr blMgr = new BuddyListStorageMgr();
	 /**
	  * Field initialisers run before the constructor body.
	  */
	 private final boolean replaceEmtpyBuddyList = ImHub.getDefault().getPrefAsBoolean("replaceEmptyBuddyList"); //$NON-NLS-1$
	//Workaround: client side is immutable in kiosk mode
	 private final boolean loadLocalBuddyList;
	 private boolean saveLocalBuddyList;
	 private boolean localBuddyListExists;
	 private boolean loadLocalBuddyListCalled;
	 private final boolean loadRemoteBuddyList;
     private final boolean saveRemoteBuddyList;
     private final boolean resolveBuddyListCommunities;
     
     // if set to false - contact uploads and buddylist handling shut off
     private boolean canSaveBuddyList;
     
     private boolean remoteBuddyListRetrievalFailed;
     
     // flag to keep track of when the contact list tree is being updated
     // tree updates must be synchronized so SaveBuddyListThread doesn't interfere with them
     private boolean isTreeManagerUpdateInProgress;
     
     //flag to indicate that tree model updates should be paused during Community login
     private final boolean pauseTreeUpdatesForLogin;
     
     //flag for whether or not legacy buddy lists should be auto synced with new style lists
     private final boolean autoSyncDefaultCommunityBuddyList;
     
     //flag for whether or not external buddy lists should be auto imported
     private final boolean autoImportExternalBuddyLists;
     
     //flag for whether the remote default community buddy list has been imported or not
     private boolean importedDefaultCommunityClassicBl;
     
     // flag for whether to display sync dialog for retrieved legacy, local and remote buddy lists
     private final boolean showNewOldBuddyListSyncDialog;
      
     //flag used to determine if the warning msg for failed buddy list retrieval has been shown already
     private boolean showedRetrievalFailureEmptyBlMsg;
     
     //ignore sort order when comparing local and remote buddy lists
     private final boolean ignoreSortOrder;
     
     
     //flag for whether client should be cleared on logout (always on in kiosk mode)
     private boolean clearBuddyListOnLogout;
     
     //flag for whether buddy list retrieval should be delayed on startup
     private boolean delayBuddyListRetrieval;
     
     private BuddyList localBuddyList;
     private String lastUpdateTimeLocal;
     
     //amount of time to pause tree updates for during login events
     private final int loginTreePauseDuration;
     //amount of time to pause tree updates for during logout events
     private final int logoutTreePauseDuration;

     private final int maxBuddyListSize;
     
     private class FileImportContext
     {
         boolean replace;
     }

     private HashMap<String, BuddyListProviderAdapter> blProviderAdapters;
     private HashMap<String, BuddyListProviderAdapter> getBlProviderAdapters()
     {
    	 if (blProviderAdapters == null)
    	 {
    		 blProviderAdapters = new HashMap<String, BuddyListProviderAdapter>();
    	 }
    	 return blProviderAdapters;
     }
     
     private class BuddyListExceedsMaxSizeJob extends BuddyListUIJob
     {     	
     	BuddyListExceedsMaxSizeJob()
     	{
     		super(LogMessages.BuddyListStorageMgr_49);
     	}

     	public IStatus runInUIThread(IProgressMonitor monitor) 
     	{    		
     		String title = Messages.sametime; 
     		String msg = Messages.blSizeLimitExceeded;
     		// A do-not-show-again toggle is offered only when the preference is editable, and the
     		// toggle writes warnWhenBlSizeLimitExceeded directly.
     		boolean checkBoxEnabled = ImHub.getDefault().getManagedPreferenceStore().isEditable("warnWhenBlSizeLimitExceeded"); //$NON-NLS-1$
     		boolean openConfirmed = false;
     		if (checkBoxEnabled)
     		{
     			MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(
     					getShell(), title, msg, Messages.do_not_show_again, false,
     					ImHub.getDefault().getPreferenceStore(), "warnWhenBlSizeLimitExceeded"); //$NON-NLS-1$
     			openConfirmed = (dialog.getReturnCode() == Window.OK);
     		}
     		else
     		{
     			openConfirmed = MessageDialog.openConfirm(getShell(), title, msg);
     		}
     		// Confirming opens the scrub dialog so the user can reduce the list.
     		if (openConfirmed)
     		{
     			(new BuddyScrubDialog(getShell())).open();
     		}
     		return Status.OK_STATUS;
     	}

     }
     
     /**
      * This job snapshots the tree and writes it locally and, when allowed, to the server.
      * saveRemote limits remote writes, and backup keeps the .bak file.
      */
     private class SaveBuddyListJob extends BuddyListJob
     {
         private final boolean saveRemotely;
         private final File localBlFile;
         private final boolean backup;

         SaveBuddyListJob(boolean saveRemote, File localFile, boolean backupFile)
         {
             super("SaveBuddyListThread");
             saveRemotely = saveRemote;
             localBlFile = localFile;
             backup = backupFile;
                     
         }

         public IStatus run(IProgressMonitor monitor)
         {
         	 IStatus status = null;
             try
             {
                 // check if buddylist tree is being updated, (ie. added/removed group, party, etc)
                 // if so, wait a little before taking the snapshot
                 for (int i = 0; isTreeManagerUpdateInProgress && i < 20; i++)
                 {
                	 // The loop waits at most 20 times 200 ms, so the snapshot is delayed by up to
                	 // 4 seconds. After that it is taken even if a tree update is still flagged.
                	 Thread.sleep(200); 
                 }    
                 Node rootNode = BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode();
                 // This is a non-live snapshot with cloned groups, so changes made to the tree
                 // after this point do not alter what gets written.
                 BuddyListImpl blAsImpl = createBuddyList(rootNode, false);
                 boolean saveBuddyList = true;
                 
                 // An empty snapshot is saved only after the user confirms, because it would
                 // overwrite a non-empty file and, when remote saving is allowed, the server copy.
                 if (blAsImpl.isEmpty())
                 {
                     boolean localBlFileExists = buddyListFileExists();
                     boolean localBlFileIsEmpty = buddyListFileIsEmpty();
                     
                     //if remote buddy list retrieval failed, don't save an empty list
                     if (remoteBuddyListRetrievalFailed)
                     {
                         saveBuddyList = false;
                     }
                     //no non-empty local buddy list file - nothing to save
                     else if (!localBlFileExists || localBlFileIsEmpty)
                     {
                         saveBuddyList = false;
                     }
                     else
                     {    
                         
                         //we're about to remove all your buddies. must get confirmation that this is the desired outcome
                         SaveEmptyListRunnable runnable = new SaveEmptyListRunnable(false);
                         // syncExec blocks this job until the dialog closes, so the save waits for
                         // the user's answer.
                         DisplayLoop.getDisplay().syncExec(runnable);
                         final String resolution = runnable.resolution;
                         // A null or unrecognised resolution leaves saveBuddyList true, so the
                         // empty list is then saved.
                         if ("saveEmtpyBuddylist".equals(resolution)) //$NON-NLS-1$
                         {
                             saveBuddyList = true;   
                             // The modification ids copied below then come from this fresh list
                             // rather than from the previous one.
                             localBuddyList = new BuddyListImpl();
                         }
                         else if ("doNotSaveBuddylist".equals(resolution)) //$NON-NLS-1$
                         {
                             saveBuddyList = false;
                         }
                         else if ("revertToLastSavedBuddylist".equals(resolution)) //$NON-NLS-1$
                         {
                             // The file is parsed again and shown in the tree but not written
                             // back. A missing or empty file leaves the tree as it is.
                             saveBuddyList = false;
                             File f = getBuddyListFile();
                             if ((f != null) && f.exists() && (f.length() > 0))
                             {
                                 InputStream is = new FileInputStream(f);
                                 is = new BufferedInputStream(is);
                                 InputSource source = getInputSource(is, false);
                                 BuddyList bl = parseBuddyList(source, BuddyListMgr.BL_SOURCE_LOCAL);
                                 if (bl != null && !bl.isEmpty())
                                 {
                                     resetBuddyList(bl);
                                 }
                             }                                                       
                         }
                     }
                 }
                 if (saveBuddyList)
                 {
                	 //Set the update time.
                	 //Note: if remote storage is disabled, then 'save' amounts to save to local disk
                     blAsImpl.setLastUpdated(String.valueOf(System.currentTimeMillis()));
                     
                     //preserve mod Ids so they are not lost
                     if(localBuddyList!=null){
                         blAsImpl.setExternalModificationId(((BuddyListImpl) localBuddyList).getExternalModificationId());
                     	 blAsImpl.setServerModificationId(((BuddyListImpl) localBuddyList).getServerModificationId());
                     }
                     
                     if (saveLocalBuddyList)
                     {
                    	 saveLocalBuddyList(blAsImpl, localBlFile, backup);
                     }
                     else
                     {
                    	 if (logger.isLoggable(Level.FINE))
                    	 {
                    		 logger.fine(LogMessages.localBlWillNotBeSaved);
                    	 }
                     }
                     if (saveRemoteBuddyList && saveRemotely)
                     {
                     	// This measures the local file written just above. With local saving off,
                     	// the size of whatever file is already on disk decides. Nothing is sent to
                     	// the server when the file is over the limit.
                     	if (buddyListSizeExceedsMax(localBlFile))
             			{
             				if (ImHub.getDefault().getPrefAsBoolean("warnWhenBlSizeLimitExceeded")) //$NON-NLS-1$
             				{
             					// The warning job is delayed by 3000 ms.
             					displayBuddyListExceedsMaxDialog(3000);
             				}
             			}
             			else
             			{
	                         saveRemoteBuddyList(blAsImpl);
             			}
                     }
                     else
                     {
                    	 if (logger.isLoggable(Level.FINE))
                    	 {
                    		 logger.fine(LogMessages.remoteBlWillNotBeSaved);
                    	 }
                     }
                 }
             	 status = Status.OK_STATUS;
             }
             catch (Exception e)
             {
                 if (logger.isLoggable(Level.WARNING))
                 {
                     logger.log(Level.WARNING, LogMessages.warn_exSavingBl, e);
                 }
                 status = new Status(IStatus.ERROR, "org.eclipse.core.runtime", IStatus.ERROR, e.getMessage(), e); //$NON-NLS-1$
             }
             return status;
         }
     };
     
     private boolean buddyListSizeExceedsMax(File file)
	 {
    	 if (file == null)
    	 {
    		 return false;
    	 }
    	 
    	if (defaultCommunityHasStorageSizeLimit())
	 	{
    		 long fileLength = file.length();
    		 // maxBuddyListSize is in kilobytes, so the default of 64 allows 65536 bytes. Any
    		 // negative value turns the check off.
    		 if(maxBuddyListSize > -1 && fileLength > maxBuddyListSize * 1024)
				 return true;
	 	}
	 	return false;
	 }
     
     private boolean defaultCommunityHasStorageSizeLimit()
	 {
    	 try
    	 {
    		 Community community = CommunityUtil.getDefaultCommunity();
    		 //servers with an unknown version or a build below 7500 have a storage size limit
    		 String version = community.getServerVersion();
    		 // The build number is read after the first comma, or from the whole string when there
    		 // is no comma. For example, "x,7400" gives 7400, which is below 7500, so the limit
    		 // applies. A null community, a null version or a non-numeric build ends up in the
    		 // catch and also counts as limited.
    		 if ("unknown".equals(version) || Integer.parseInt(version.substring(version.indexOf(",") + 1)) < 7500) //$NON-NLS-1$ //$NON-NLS-2$
    		 {
    			 return true;
    		 }
    		 return false;
    	 }
    	 catch (Exception e)
    	 {
    		 if (logger.isLoggable(Level.FINE))
    		 {
    			 logger.log(Level.FINE, LogMessages.BuddyListStorageMgr_15, e);
    		 }
    	 }
    	 //if there is any exception, return true to be defensive
    	 return true;
	 }
     
     private void displayBuddyListExceedsMaxDialog(long delay)
     {
    	 // Only one size-limit dialog job may be pending. Later requests are dropped until it
    	 // finishes.
    	 if (buddyListExceedsMaxSizeJobInProgress())
    	 {
    		 return;
    	 }

    	 BuddyListExceedsMaxSizeJob job = new BuddyListExceedsMaxSizeJob();
    	 job.setSystem(true);
    	 job.schedule(delay);
     }
     
     private boolean buddyListExceedsMaxSizeJobInProgress()
     {
    	 // Job manager find returns only jobs whose belongsTo accepts this manager. Jobs that do
    	 // not claim this family are never counted by these checks.
    	 Job [] jobs = Job.getJobManager().find(this);
    	 for (Job job : jobs)
    	 {
    		 if (job instanceof BuddyListExceedsMaxSizeJob)
    		 {
    			 return true;
    		 }
    	 }
    	 return false;
     }
     
     // returns true if save buddy list job is in scheduled or running state
     // false otherwise
     // useful in determining if save should continue to be scheduled
     private boolean saveBuddyListJobInProgress()
     {
    	 Job [] jobs = Job.getJobManager().find(this);
     	 for (Job job : jobs)
     	 {
     		 if (job instanceof SaveBuddyListJob)
			 {
     			 return true;
			 }	
     	 }
     	 return false;
     }
           
     // returns true if buddy list retrieval job is in scheduled or running state
     // false otherwise
     private boolean buddyListRetrievalJobInProgress()
     {
    	 Job [] jobs = Job.getJobManager().find(this);
     	 for (Job job : jobs)
     	 {
     		 if (job instanceof BuddyListRetrievalJob)
			 {
     			 return true;
			 }	
     	 }
     	 return false;
     }
           
     /**
	 * Runnable to perform the user input for an empty list save request.
	 * Runs on UI thread so this will not block the parsing jobs
	 */
     private class SaveEmptyListRunnable implements Runnable
    {
    	String resolution = null;
    	private final boolean showRestoreOption;
    	
    	SaveEmptyListRunnable(boolean showRestore)
    	{
    		showRestoreOption = showRestore;
    	}
    	
    	public void run()
    	{
    		 SaveEmptyBuddyListDialog sebld = new SaveEmptyBuddyListDialog(getShell());
    		 sebld.showRestoreOption(showRestoreOption);
        	 sebld.open();
        	 resolution = sebld.getSaveEmtpyBuddylistResolution();
    	}
    }

    	
	//private constructor
     private BuddyListStorageMgr()
     {             
    	 boolean kioskMode = CommunityApiPlugin.getDefault().isKioskMode();
          // Kiosk mode turns local loading off for the life of this singleton. Because the field
          // is final, a later kiosk mode change does not affect it.
          loadLocalBuddyList = kioskMode? false
        		  : ImHub.getDefault().getPrefAsBoolean("loadLocalBuddyList"); //$NON-NLS-1$
          saveLocalBuddyList = ImHub.getDefault().getPrefAsBoolean("saveLocalBuddyList"); //$NON-NLS-1$
          loadRemoteBuddyList = ImHub.getDefault().getPrefAsBoolean("loadRemoteBuddyList"); //$NON-NLS-1$
          saveRemoteBuddyList = ImHub.getDefault().getPrefAsBoolean("saveRemoteBuddyList"); //$NON-NLS-1$
          clearBuddyListOnLogout = ImHub.getDefault().getPrefAsBoolean("clearBuddyListOnLogout"); //$NON-NLS-1$
          resolveBuddyListCommunities = ImHub.getDefault().getPrefAsBoolean("resolveBuddyListCommunities"); //$NON-NLS-1$
          autoSyncDefaultCommunityBuddyList = ImHub.getDefault().getPrefAsBoolean("autoSyncDefaultCommunityBuddyList"); //$NON-NLS-1$
          autoImportExternalBuddyLists = ImHub.getDefault().getPrefAsBoolean("autoImportExternalBuddyLists"); //$NON-NLS-1$
          pauseTreeUpdatesForLogin = ImHub.getDefault().getPrefAsBoolean("pauseTreeUpdatesForLogin"); //$NON-NLS-1$
          showNewOldBuddyListSyncDialog = ImHub.getDefault().getPrefAsBoolean("showBuddyListSyncDialog"); //$NON-NLS-1$
          ignoreSortOrder = ImHub.getDefault().getPrefAsBoolean("ignoreSortOrder"); //$NON-NLS-1$

          int maxSize = ImHub.getDefault().getPrefAsInt("maxBuddyListSize"); //$NON-NLS-1$
          // 0 means the preference is unset and becomes 64 kilobytes. A negative value is kept as
          // it is and disables the size check.
          maxBuddyListSize = (maxSize == 0) ? 64 : maxSize;
          int loginPauseDuration = ImHub.getDefault().getPrefAsInt("loginTreePauseDuration"); //$NON-NLS-1$
          // Non-positive values fall back to 1000 ms, here and for the logout pause.
          this.loginTreePauseDuration = (loginPauseDuration <= 0) ? LOGIN_TREE_PAUSE_DURATION : loginPauseDuration;
          int logoutPauseDuration = ImHub.getDefault().getPrefAsInt("logoutTreePauseDuration"); //$NON-NLS-1$
          this.logoutTreePauseDuration = (logoutPauseDuration <= 0) ? LOGOUT_TREE_PAUSE_DURATION : logoutPauseDuration;
          
          if (logger.isLoggable(Level.FINER))
          {
        	  logger.finer(LogMessages.BuddyListStorageMgr_2 + loginTreePauseDuration);
        	  logger.finer(LogMessages.BuddyListStorageMgr_3 + logoutTreePauseDuration);
          }
          
        //Workaround: kiosk mode client side is immutable - so we don't save the 
        //        buddy list and clear it on logout
          if (kioskMode)
          {
              clearBuddyListOnLogout = true; 
              saveLocalBuddyList = false;
          }
          
          //add a property change listener to listen for kiosk mode changes
          CommunityApiPlugin.getDefault().getPluginPreferences().addPropertyChangeListener(new PreferenceAdapter());
     }
     
     private class PreferenceAdapter implements Preferences.IPropertyChangeListener
     {	 
		public void propertyChange(Preferences.PropertyChangeEvent event) 
 		{
 			String propName = event.getProperty();
 			if(propName.equals("kioskMode")) //$NON-NLS-1$
 			{
 				if((Boolean) event.getNewValue())
 				{
 					clearBuddyListOnLogout = true;
 					saveLocalBuddyList = false;
 					// This removes buddylist.xml and buddylist.xml.bak. The tree and the cached
 					// list are left as they are.
 					deleteLocalBuddyListFile();
 				}
 				else
 				{
 					// Leaving kiosk mode sets both flags to fixed values. They do not go back to
 					// the clearBuddyListOnLogout and saveLocalBuddyList preferences read at
 					// startup.
 					clearBuddyListOnLogout = false;
 					saveLocalBuddyList = true;
 				}
 			}	
		}
     }
     
     /**
      * get singleton instance
      * @return instance
      */
     static BuddyListStorageMgr getInstance()
     {
         return blMgr;
     }
     
     /**
 	 * Adds the given group as a root group of the buddy list tree.
 	 * 
 	 * @param group
 	 */
    public void addRootGroup(final Group group)
    {
    	if (group == null)
    	{
    		return;
    	}
    	
    	final GroupNode groupNode = new GroupNode(group);
    	
    	if (ImHub.getDefault().getPrefAsBoolean("showOnlineOnly")) //$NON-NLS-1$
     	{
    		// This writes a per-group key; for example, group "Team" gives "showOnlineOnlyTeam".
    		// applyShowOnlineOnly later keeps the filter on this group because of it.
    		ImHub.getDefault().storePref("showOnlineOnly" + group.getName(), true); //$NON-NLS-1$
     		ImHub.getDefault().savePluginPreferences();
     		groupNode.addFilter(OnlineOnlyNodeFilter.getInstance());
     	}
    	
    	DisplayLoop.getDisplay().syncExec(new Runnable()
    	{
    		public void run()
    		{
    			// The flag is set on the UI thread inside syncExec. SaveBuddyListJob polls it so
    			// it does not snapshot a half-updated tree.
    			isTreeManagerUpdateInProgress = true;
    			BuddyListMgr.getInstance().getImHubTreeMgr().addRootGroup(groupNode);
				BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState();
				isTreeManagerUpdateInProgress = false;
    		}
    	});
    }

	public void removeRootGroup(final Group group)
	{
		if (group == null)
    	{
    		return;
    	}
		//loop over rootgroups
		final GroupNode[] rootGroups = BuddyListMgr.getInstance().getImHubTreeMgr().getRootGroups();
		for (final GroupNode theGroup : rootGroups)
		{
			// if node represents group specified - remove from buddy list tree and break out
			if (group.equals(theGroup.getGroup()))
			{
				DisplayLoop.getDisplay().syncExec(new Runnable()
				{
		    		public void run()
		    		{
		    			isTreeManagerUpdateInProgress = true;
		    			theGroup.remove();
		    			isTreeManagerUpdateInProgress = false;
		    		}
				});
				// Only the first root group equal to the argument is removed.
				break;
			}
		}
	}
	
	/**
	 * Adds the given groups as root groups of the buddy list tree.
	 * 
	 * Note: this method is more efficient when adding multiple groups at once
	 * 
	 * @param groups
	 */
	public void addRootGroups(final Group[] groups)
	{
		if (groups == null || groups.length == 0)
    	{
    		return;
    	}
    	
    	DisplayLoop.getDisplay().syncExec(new Runnable()
    	{
    		public void run()
    		{
    			isTreeManagerUpdateInProgress = true;
    			for (Group group : groups) 
    	        {
    	        	GroupNode groupNode = new GroupNode(group);
    	        	
    	        	if (ImHub.getDefault().getPrefAsBoolean("showOnlineOnly")){ //$NON-NLS-1$
    	        		ImHub.getDefault().storePref("showOnlineOnly" + group.getName(), true); //$NON-NLS-1$
    	        		ImHub.getDefault().savePluginPreferences();
    	        		groupNode.addFilter(OnlineOnlyNodeFilter.getInstance());
    	        	}
    	        	
    	        	BuddyListMgr.getInstance().getImHubTreeMgr().addRootGroup(groupNode);
    	        }
    			// The expanded state is initialised once for the whole batch rather than once per
    			// group.
    			BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState();
    			isTreeManagerUpdateInProgress = false;
    		}
    	});
	}
	
    private void clearBuddyList()
    {
    	// important to do this in order
    	// clear the buddylist first, then reset the tree,
    	// otherwise the tree may try to refresh nodes that no longer exist in the buddylist
    	localBuddyList.clear();
    	resetBuddyList(localBuddyList);
    }
    
    /**
     * import a buddy list given a file f
     * @param f    file
     * @param replace    override existing buddy list true/false
     */
    void importBuddyList(File f, boolean replace, boolean mergeCommunitiesByHost, Shell shell)
    {
    	try
    	{
    	  InputStream is = new FileInputStream(f);
      	  is = new BufferedInputStream(is);
      	  InputSource source = getInputSource(is, false);
          FileImportContext context = new FileImportContext();
          context.replace = replace;
          // Parsing runs as a job. The result is applied in handleBuddyListParserJobResults under
          // mode 3, where the context decides between replace and merge. Errors after scheduling
          // do not reach the dialog below.
          runBuddyListParserJob(source, BuddyListMgr.BL_SOURCE_IMPORT, context, mergeCommunitiesByHost);
    	}
        catch (Exception e)
        {
        	MessageDialog.openError(null, ErrorMessages.importError, ErrorMessages.errorImportingContactListFile);
        }

    }
    
    void exportBuddyList(File bl)
    {
    	// This reuses the save job with remote saving and backup turned off. The target is written
    	// only when saveLocalBuddyList is on, and the empty-list confirmation still applies.
    	// Neither canSaveBuddyList nor a pending save blocks this job.
    	SaveBuddyListJob saveBuddyListJob = new SaveBuddyListJob(false, bl, false);
    	saveBuddyListJob.setPriority(Job.DECORATE);
    	saveBuddyListJob.setSystem(true);
        saveBuddyListJob.schedule();
    }

    
    synchronized void loadLocalBuddyList()
    {       
    	// This runs at most once. The flag is set before the preference check, so a disabled load
    	// is not retried.
    	if (!loadLocalBuddyListCalled)
    	{
    		loadLocalBuddyListCalled = true;
    		if (!loadLocalBuddyList)
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine(LogMessages.notLoadingLocalBuddyList);
                }
                return;
            }
    		
            
            try
            {
                if (PerformanceMgr.trackPerformanceEvents())
                {
                    long beginTime = System.currentTimeMillis();
                    PerformanceMgr.trackPerformanceEvent("load.buddylist.local.begin", beginTime); //$NON-NLS-1$
                }
                
                File localBuddyListFile = getBuddyListFile();
                // A zero-length file counts as absent. localBuddyListExists stays false, and
                // CommunityLoginJob then allows saves at once.
                if ((localBuddyListFile != null) && localBuddyListFile.exists() && (localBuddyListFile.length() > 0))
                {
                	localBuddyListExists = true;
                	if (logger.isLoggable(Level.FINE))
                    {
                        logger.fine(LogMessages.BuddyListStorageMgr_4);
                    }
                    InputStream is = new FileInputStream(localBuddyListFile);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    
                    // This returns before the parse finishes. localBuddyList and
                    // lastUpdateTimeLocal are set when the parser job completes.
                    loadLocalBuddyList(bis);
                    // We cannot assume save to local buddy list is OK. Just need to cache the buddy list until picking up remote
                    // buddy list and compare local vs. remote buddylist, then determine upload/download
                }
                else if (logger.isLoggable(Level.FINE))
                {
                    logger.fine(LogMessages.localBlIsEmpty);
                }
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, LogMessages.warn_exLoadingLocalBl, e);
            }
        }
    }
    
    private File getBuddyListFile() throws IOException
    {
    	return super.getLocalStorageFile(ImHub.getDefault(), contactListFileName);
    }
    
    private boolean buddyListFileExists()
    {
    	return super.localStorageFileExists(ImHub.getDefault(), contactListFileName); 
    }
    
    private boolean buddyListFileIsEmpty()
    {
    	// return true if blFile is null or blFile length <= 0
        if (buddyListFileExists())
        {
        	try
        	{
                File f = getBuddyListFile();
                if ((f != null) && (f.length() > 0))
                {
                	// This is a full synchronous parse of the file. Only IOException is caught
                	// here; other parse errors reach the caller.
                	BuddyListParser parser = new BuddyListParser(false, false, BuddyListMgr.BL_SOURCE_LOCAL);
                	InputStream is = new FileInputStream(f);
                    parser.parse(getInputSource(new BufferedInputStream(is), false));
                    BuddyList bl = parser.getBuddyList();
                    return bl.isEmpty(); 
                }
                else
                {
                	return true;
                }
        	}
        	catch (IOException e)
        	{
        		return true;
        	}
        }
        return true;
    }
    
    private void loadLocalBuddyList(InputStream is)
    {
        InputSource source = getInputSource(is, false);
        runBuddyListParserJob(source, BuddyListMgr.BL_SOURCE_LOCAL, null, false);
    }

    // display the locally stored buddy list after login
    synchronized void  displayLocalBuddyList()
    {
    	// condition #1 - if buddy list is already loaded in tree, must synchronize local and remote lists
    	// and not display local to the user (function will be called multiple times but should only execute once)
    	// condition #2 - local buddy list doesn't exist...
    	if(!buddyListTreeIsEmpty() || ((localBuddyList == null) || localBuddyList.isEmpty()))
        {
            if (logger.isLoggable(Level.FINE))
            {
            	String noDisplayLocalBlMsg = "unknown"; //$NON-NLS-1$
            	if (!buddyListTreeIsEmpty())
            	{
            		noDisplayLocalBlMsg = "Buddylist has already been displayed."; //$NON-NLS-1$
            	}
            	else if (localBuddyList == null)
            	{
            		noDisplayLocalBlMsg = "Local buddylist is null"; //$NON-NLS-1$
            	}
            	else if (localBuddyList.isEmpty())
            	{
            		noDisplayLocalBlMsg = "Local buddylist is empty"; //$NON-NLS-1$
            	}
                logger.fine(LogMessages.BuddyListStorageMgr_10 + noDisplayLocalBlMsg);
            }
        	
        }
    	else
    	{
            if (logger.isLoggable(Level.FINE))
            {
            	logger.fine(LogMessages.BuddyListStorageMgr_5);
            }
            
            if (PerformanceMgr.trackPerformanceEvents())
            {
                long beginTime = System.currentTimeMillis();
                PerformanceMgr.trackPerformanceEvent("display.buddylist.begin", beginTime); //$NON-NLS-1$
            }

            // The list is shown only when the tree is still empty and a non-empty local list was
            // parsed. Calls made after the first display therefore do nothing.
            resetBuddyList(localBuddyList);
            
            if (PerformanceMgr.trackPerformanceEvents())
            {
                long endTime = System.currentTimeMillis();
                PerformanceMgr.trackPerformanceEvent("display.buddylist.end", endTime); //$NON-NLS-1$
            }

            BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_LOCAL_LIST_DISPLAYED);
     		BuddyListMgr.getInstance().notifyListeners(event);
    	}
    	
    	// any local buddy list load has completed
    	// even if display is stopped - can still save to remote storage
    	canSaveBuddyList = true;
    }

    private BuddyListImpl parseBuddyList(InputSource source, int fileMode)
    {
        BuddyListParser parser = new BuddyListParser(resolveBuddyListCommunities, false, fileMode);
        parser.parse(source);
        return parser.getBuddyList();
    }
    
    private void runBuddyListParserJob(InputSource source, int fileMode, Object data, boolean mergeCommunitiesByHost)
    {
        BuddyListParserJob parserJob = new BuddyListParserJob(source, fileMode);
        parserJob.setResolveBuddyListCommunities(resolveBuddyListCommunities);
        parserJob.setMergeCommunitiesByHost(mergeCommunitiesByHost);
        parserJob.setData(data);
        parserJob.addJobChangeListener(this);
        parserJob.setPriority(Job.DECORATE);
        parserJob.setSystem(true);
        parserJob.schedule();
    }
    
    // return buddy list snapshot of contact list tree from
    // tree manager
    protected BuddyList getBuddyList(boolean includeUnresolvedCommunityGroups)
    {
        Node rootNode = BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode();
        return createBuddyList(rootNode, includeUnresolvedCommunityGroups);
    }
    
    BuddyListImpl createBuddyList(Node rootNode, boolean includeUnresolvedCommunityGroups)
    {
        BuddyListImpl blImpl = new BuddyListImpl();
        // The timestamp is set at snapshot time. SaveBuddyListJob overwrites it again just before
        // saving.
        blImpl.setLastUpdated(String.valueOf(System.currentTimeMillis()));
        Node[] nodes = rootNode.getChildren();
        // add all groups from tree to buddylist
        for (Node child : nodes)
        {
           if (child instanceof GroupNode)
           {
        	   Group group = ((GroupNode) child).getGroup();
        	   if (!includeUnresolvedCommunityGroups)
        	   {
        		   try
        		   {
        			   // Non-live snapshots get cloned groups so they do not share state with the
        			   // tree. When cloning is not supported, the tree's own group is used.
        			   group = (Group)((BaseGroup)group).clone();
        			   blImpl.addRootGroup(group);
        		   }
        		   catch (CloneNotSupportedException e)
        		   {
        			   // fall back to the original group
        			   blImpl.addRootGroup(group);
        		   }
        	   }else{
       			   blImpl.addRootGroup(group);
       		   }
           }
        }
        // The live flag mirrors the argument. It is true only for snapshots that include
        // unresolved community groups.
        blImpl.setIsLive(includeUnresolvedCommunityGroups);
        return blImpl;
    }
    
 
    boolean deleteLocalBuddyList()
    {
    	// clear local buddy list if exists 
    	if(localBuddyList != null)
    	{
    		//important to do this in order
    		clearBuddyList();
    	}
    	else
    	{
    		// With no cached list yet, the tree is reset to a new empty list instead of being
    		// cleared.
    		BuddyList bl = BuddyListMgr.getInstance().createNewBuddyList();
    		resetBuddyList(bl);
    	}
    	// Only the result of deleting the main file is returned. A failure to delete the backup is
    	// ignored.
    	return deleteLocalBuddyListFile();
    }
    
    private boolean deleteLocalBuddyListFile()
    {
    	boolean bDeleted = false;
        try
        {
            File f = getLocalStorageFile(ImHub.getDefault(), contactListFileName);
            if (f.exists())
            {
                bDeleted = f.delete();
            }
            File f2 = getLocalStorageFile(ImHub.getDefault(), contactListFileName + ".bak"); //$NON-NLS-1$
            if (f2.exists())
            {
            	f2.delete();
            }
        }
        catch (IOException e)
        {
        	bDeleted = false;
        }   
        return bDeleted;
    }

    void saveBuddyList(boolean force, long delay)
    {
        // Saves stay blocked until the local list has been displayed or found absent, and while
        // sync or conflict dialogs are open.
        if (!canSaveBuddyList)
        {
        	//still loading buddy list or waiting for login
        	
        	if (logger.isLoggable(Level.FINE))
            {
            	logger.fine(LogMessages.BuddyListStorageMgr_11);
            }
        	return;
        }
    	
        File f = null;
        try
        {
            f = getLocalStorageFile(ImHub.getDefault(), contactListFileName);
        }
        catch (IOException e)
        {
            logger.log(Level.WARNING, LogMessages.warn_exSavingLocalBl, e);
        }
        
        // only schedule another job if there isn't a save buddy list job already in progress
        if(!saveBuddyListJobInProgress())
        {
        	// A request made while a save job is scheduled or running is dropped. The pending job
        	// takes its tree snapshot only when it starts. force becomes the job's permission to
        	// write to the server. f is null when the storage file could not be found, and the
        	// size check then reports no excess.
        	SaveBuddyListJob saveBuddyListjob = new SaveBuddyListJob(force, f, true);
			saveBuddyListjob.setPriority(Job.DECORATE);
			saveBuddyListjob.setSystem(true);
			saveBuddyListjob.schedule(delay);
       }		        	    
    }
    
    private void saveLocalBuddyList(BuddyList bl, File file, boolean backup)
    {
        if (logger.isLoggable(Level.INFO))
        {
            logger.log(Level.INFO, LogMessages.info_savingLocalBl);
        }
       	
        try
        {
        	 // write to bak file first, then copy over existing to avoid data loss
        	String path = file.getAbsolutePath()+".bak"; //$NON-NLS-1$
            File backupFile = new File(path);
        	FileOutputStream out = new FileOutputStream(backupFile);
        	try
        	{
	        	BuddyListWriter.getInstance().writeBuddyList(bl, 2, out);
        	}
        	finally
        	{
        		out.close();
        	}
	        // The main file is overwritten only after the whole list has been written to the
	        // backup, so a failed write leaves the previous main file intact.
	        FileUtils.copy(backupFile, file);
	        //update the last updated property after the file saves successfully
	        if(bl instanceof BuddyListImpl)
	        {
	        	// lastUpdateTimeLocal tracks the last successful write, exports included. Later
	        	// retrievals compare this value against the server timestamp.
	        	lastUpdateTimeLocal = ((BuddyListImpl)bl).getLastUpdated();
	        
	        }
	        if(!backup)
	        {
	        	// Without backup, the .bak file is only a staging copy and is removed.
	        	backupFile.delete();
	        }
	        BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_SAVED_LOCALLY);
     		BuddyListMgr.getInstance().notifyListeners(event);		    
		    if (logger.isLoggable(Level.FINE))
	        {
		    	logger.fine(LogMessages.info_savedLocalBlSuccess);
	        }
        }
        catch (Exception e)
        {
        	logger.log(Level.WARNING, LogMessages.warn_exSavingLocalBl, e);
        }
    }
    
    private void saveRemoteBuddyList(BuddyList bl)
    {
    	CommunityInternal community = CommunityUtil.getDefaultCommunity();
        
    	if (community == null)
        {
            return;
        }
    	
        // could not retrieve buddy list from remote server - block save request
        // we can't simply overwrite an unknown remote state
        if (remoteBuddyListRetrievalFailed)
        {
        	if (logger.isLoggable(Level.INFO))
    		{
    			logger.log(Level.INFO, LogMessages.info_BuddyListStorageMgr_17);
    		}
        	return;
        }
        
        if (logger.isLoggable(Level.INFO))
        {
            logger.log(Level.INFO, LogMessages.info_savingRemoteBl);
        }
        
    	// convert buddylist to string
    	String buddyListAsString = BuddyListWriter.getInstance().getBuddyListAsString(bl, 0);
    	
        if (logger.isLoggable(Level.FINEST))
    	{
    		logger.log(Level.FINEST, LogMessages.blStringSentToServer);
    		logger.log(Level.FINEST, buddyListAsString);
    	}

    	// The job carries a string snapshot, so later tree edits do not change what is sent.
    	BuddyListStorageJob job = new BuddyListStorageJob(community, buddyListAsString);
    	
        scheduleStorageJob(job);
        
        //must export local contact list to server - no problem just overwrite
        if (autoSyncDefaultCommunityBuddyList && importedDefaultCommunityClassicBl)
        {
        	if (logger.isLoggable(Level.INFO))
    		{
    			logger.log(Level.INFO, LogMessages.info_BuddyListStorageMgr_18);
    		}
        	// Once the default community's classic list counts as imported and auto sync is on,
        	// every remote save also pushes the list out through the provider export.
        	runBuddyListExportJob(bl, community);
        }
    }
   
    /**
     * Delete the local buddy list and reset the legacy sync state.
     * Remote retrieval is delayed until the next login.
     */
    protected void handleResetUser()
    {
    	// delay the next retrieval
    	delayBuddyListRetrieval = true;
    	
    	// pause tree model updates until reset buddy list has completed
    	BuddyListMgr.getInstance().getImHubTreeMgr().setPauseUpdates(true);
    	
    	deleteLocalBuddyList();
    	
    	// unpause tree updates (this will also refresh the tree)
    	BuddyListMgr.getInstance().getImHubTreeMgr().setPauseUpdates(false, false);
    	
    	// Clearing the sync flag makes firstTimeLegacyBuddyListSyncNeeded return true again, so
    	// the next default community import runs the legacy sync once more.
    	importedDefaultCommunityClassicBl = false;
    	// reset the imported flag
    	ImHub.getDefault().storePref("legacyBuddyListSynchFlag", ""); //$NON-NLS-1$ //$NON-NLS-2$
    	ImHub.getDefault().savePluginPreferences();
    }
    
    /**
     * Export new style buddy list to server if the community is logged in
     */
    private void runBuddyListExportJob(final BuddyList bl, final CommunityInternal community)
    {
    	// Nothing is exported while the community is logged out, and the request is not queued.
    	if(community.isLoggedIn())
    	{
    		BuddyListExportJob job = new BuddyListExportJob(bl, community);
    		job.setSystem(true);
    		job.setPriority(Job.DECORATE);
    		job.schedule();  
    	}
    }
    
    /**
     * This job pushes a list through the community's buddy list provider.
     */
    private class BuddyListExportJob extends BuddyListJob
    {
    	private final CommunityInternal community;
		private final BuddyList buddyList;

		BuddyListExportJob(BuddyList bl, CommunityInternal pCommunity)
    	{
    		super("ExportBuddyListJob"); //$NON-NLS-1$
    		this.buddyList = bl;
    		this.community = pCommunity;
    	}
    	
    	protected IStatus run(IProgressMonitor monitor)
    	{	
    		BuddyListProvider provider = BuddyListServiceUtil.getBuddyListProvider(community);
    		provider.exportBuddyList(buddyList);
    		return Status.OK_STATUS;
    	}
    }
          
    /**
     * invoked after a Community login succeeds
     * this should not involve blocking operations
     * 
     * #1 load/display local bl
     * #2 schedule retrieval of remote bl
     * #3 for non-default communities - import bl
     * 
     * @param communityId
     */
   void handleCommunityLogin(String communityId)
    {
	   // first pause tree updates
		pauseTreeModel(loginTreePauseDuration);
	 
	   // show the contacts again if they were hidden while offline
	   boolean hideContactsWhenOffline = ImHub.getDefault().getPrefAsBoolean("hideContactsWhenOffline"); //$NON-NLS-1$
	   boolean showContacts = ImHub.getDefault().getPrefAsBoolean("showContactList"); //$NON-NLS-1$
	   if(hideContactsWhenOffline)
	   {
		   if(showContacts)
		   {
			   // asyncExec is used so the login path does not wait on the UI thread.
			   DisplayLoop.getDisplay().asyncExec(new Runnable()
			   {
				   public void run() 
				   {
					   ImHub.getDefault().getImHubView().showContacts();
				   }
			   });   
		    }
	    }
	   
	   CommunityInternal community = CommunityUtil.getCommunity(communityId);
	   
	   //Create a new job to handle loading/displaying local buddy list
	   CommunityLoginJob job = new CommunityLoginJob(community);
	   // The local load and display run off the UI thread. Their completion reaches done(), which
	   // then schedules remote retrieval or import.
	   job.setPriority(Job.INTERACTIVE);
	   job.setSystem(true);
	   job.addJobChangeListener(this);
	   job.schedule();
	   
		// For the default community, the retrieval-failure message may be shown again after each
		// login.
		if(CommunityUtil.isDefaultCommunity(communityId))
		{
			//Reset the buddy list retrieval failure flag on login
			showedRetrievalFailureEmptyBlMsg = false;
		}  
    }
   
   /**
    * This job loads and displays the local list for a login, then leaves the next step to
    * handleCommunityLoginJobResults.
    */
   private class CommunityLoginJob extends BuddyListJob
   {
	   private final CommunityInternal community;
	   
	   CommunityLoginJob(CommunityInternal pCommunity)
	   {
		   super("CommunityLoginJob"); //$NON-NLS-1$
		   this.community = pCommunity;
	   }
	
	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
	   // The local list is loaded here if no earlier call has done so.
	   if(!loadLocalBuddyListCalled)
		{
		   loadLocalBuddyList();
		}

		//If there is no local buddy list file, saving has to be allowed right away
		if( !localBuddyListExists )
		{
			canSaveBuddyList = true;
		}
		else if( localBuddyListExists && !canSaveBuddyList && (localBuddyList == null))
		{
			// Local buddy list file exists and the parsing starts, need to wait until the parsing job is completed by checking BuddyListParserJob
			// state. Checking localBuddyList == null makes sure the local list has not been parsed yet.
			while (localBuddyListParsingInProgress())	// Only wait for Parsing to finish. If not, just go and display buddy list
			{
				try 
				{
					// The job waits in 500 ms steps while a parser job is waiting, sleeping or
					// running.
					Thread.sleep(500);
					if (logger.isLoggable(Level.FINEST))
					{
						logger.finest(LogMessages.BuddyListStorageMgr_22);
					}
				} 
				catch (InterruptedException e) 
				{
					break;
				}
			}
		}
		// This also sets canSaveBuddyList, so saves are allowed from here on even when nothing was
		// displayed.
		displayLocalBuddyList();
		
		return Status.OK_STATUS;
	   }  
   }
   
   /**
    * If a BuddyListParserJob is waiting, sleeping or running, we are considered that we are currently in parsing the local's buddylist contents
    * @return
    */
   private boolean localBuddyListParsingInProgress()
   {
	   Job[] jobs = Job.getJobManager().find(BuddyListStorageMgr.getInstance());
       for (Job job : jobs)
	   {
		  if(job instanceof BuddyListParserJob)
		  {
			  if( Job.NONE != job.getState() )
			  	return true;
			  else
				  return false;
		  }
	   }
	  return false;
   }
   
 
   
   
   /**
    * apply the show online only group filter to the given node and its children
    * @param rootNode
    */
   private void applyShowOnlineOnly(Node rootNode)
   {
	   if(rootNode == null)
		   return;
	   
	   //if showOnlineOnly not editable 
	   boolean pref_editable = ImHub.getDefault().isEditable("showOnlineOnly"); //$NON-NLS-1$
	   // When the user cannot edit the preference, the global setting wins. It is applied to every
	   // group when on; when off, existing per-group filters are left unchanged.
	   if(!pref_editable)
	   {
		   //if showOnlineOnly is on apply it to all groups
		   boolean showOnlineOnly = ImHub.getDefault().getPrefAsBoolean("showOnlineOnly"); //$NON-NLS-1$
		   if(showOnlineOnly){
			   NodeUtil.applyOrRemoveGroupFilter(OnlineOnlyNodeFilter.getInstance(), rootNode, true);
		   }
		   return;
	   }
	   
	   
	   // A group is filtered when either its own key or the global key is on; otherwise any filter
	   // is removed.
	   if(rootNode instanceof GroupNode)
	   {
		   //check if the group or the global pref is set
		   if(ImHub.getDefault().getPrefAsBoolean("showOnlineOnly" + ((GroupNode)rootNode).getGroup().getName()) //$NON-NLS-1$
		   || ImHub.getDefault().getPrefAsBoolean("showOnlineOnly")) //$NON-NLS-1$
		   {
			   ((GroupNode)rootNode).addFilter(OnlineOnlyNodeFilter.getInstance());
		   }
		   else
		   {
		   	((GroupNode)rootNode).removeFilter(OnlineOnlyNodeFilter.getInstance());
		   }
	   }
	   
	   //for children
	   Node[] children = rootNode.getChildren();
	   if(children == null)
		   return;
	   
	   for(Node child : children)
	   {
		   if(child instanceof GroupNode)
		   {				 
			   // Recursion follows only group children.
			   applyShowOnlineOnly(child);
		   }  
	   }
   }
   
  
  	// if all the communities are logged out AND the hide contacts when offline option is on, hide Buddy list
  	void handleCommunityLoggedOutEvent(CommunityLoginEvent event)
  	{
  		//pause tree updates for the given pause duration period
		pauseTreeModel(logoutTreePauseDuration);
		

  		// check if all Communities are logged out
  		// check preference
  		// if both states are true, hide Buddy list
  		DisplayLoop.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
	  			if (!CommunityUtil.isAnyCommunityLoggedIn())
	  			{
	  				boolean hideContactsWhenOffline = ImHub.getDefault().getPrefAsBoolean("hideContactsWhenOffline"); //$NON-NLS-1$
	  				if (hideContactsWhenOffline)
	  				{
	  					ImHub.getDefault().getImHubView().hideContacts();
	  				}

	  			}
	  			  			
			}
		});

  		// remove the BuddyListProviderAdapter registered for this community
  		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
  		// The provider listener is detached for any community, default or not.
  		removeBuddyListProviderAdapter(community);
  		
  		//Start the clear buddy list job if the community is default Community
  		if (CommunityUtil.isDefaultCommunity(event.getCommunityId()))
  		{
  			//Schedule this job to run a few seconds forward, so the logout event fired.
  			//Otherwise this method runs faster than other UI logout event handlers.
    	    if (clearBuddyListOnLogout)
    	    {  	    	
    	    	Job clearBuddyListOnLogoutJob = new Job("clearBuddyListOnLogoutJob"){  //$NON-NLS-1$
    				@Override
    				public IStatus run(IProgressMonitor monitor)
    				{
   	    	    		// The tree is replaced with a new empty list; the local file is not
   	    	    		// touched.
   	    	    		BuddyList newBuddyList = BuddyListMgr.getInstance().createNewBuddyList();
   	    	    		resetBuddyList(newBuddyList);
   						return Status.OK_STATUS;
    				}
    	    	};  
    	    	
    	    	clearBuddyListOnLogoutJob.setSystem(true);
    	    	clearBuddyListOnLogoutJob.schedule(2000);
    	    }
  		}
  		
  	}
  	
      
  	private boolean isRefreshTreeModelJobInProgress()
    {
    	Job [] jobs = Job.getJobManager().find(this);
     	 for (Job job : jobs)
     	 {
     		 if (job instanceof RefreshTreeModelJob)
			 {
     			 return true;
			 }	
     	 }
     	 return false;

    }
          
    private void pauseTreeModel(long pauseDuration)
  	{
    	// This does nothing unless pauseTreeUpdatesForLogin is set.
    	if (pauseTreeUpdatesForLogin)
    	{
    		if (logger.isLoggable(Level.FINE))
        	{
        		logger.log(Level.FINE, NLS.bind(LogMessages.BuddyListStorageMgr_23, new Long(pauseDuration)));
        	}
    		
    		//Invoke set pause tree updates to true - 
    		BuddyListMgr.getInstance().getImHubTreeMgr().setPauseUpdates(true);
    		//a job fired after the pause duration resumes the tree updates
    		if (!isRefreshTreeModelJobInProgress())
    		{
    			// A pause requested while a refresh job is pending does not extend the pause.
    			// Updates resume when the first job runs.
    			RefreshTreeModelJob refreshTreeModelJob = new RefreshTreeModelJob();
    			refreshTreeModelJob.setPriority(Job.INTERACTIVE);
    			refreshTreeModelJob.setSystem(true);
    			refreshTreeModelJob.schedule(pauseDuration);
    		}
    	}
    }
  	
  	/**
  	 * This job ends a tree update pause started by pauseTreeModel.
  	 */
  	private class RefreshTreeModelJob extends BuddyListJob
    {
    	
    	RefreshTreeModelJob()
    	{
    		super("RefreshTreeModelJob"); //$NON-NLS-1$
    	}
    	
        protected IStatus run(IProgressMonitor monitor)
        {
        	DisplayLoop.getDisplay().syncExec(new Runnable()
    		{
    			public void run()
    			{
    				if (logger.isLoggable(Level.FINE))
    				{
    					logger.fine(LogMessages.BuddyListStorageMgr_26);
    				}
    				// Updates resume on the UI thread.
    				BuddyListMgr.getInstance().getImHubTreeMgr().setPauseUpdates(false, false);
    			}
    		});
    		
    		return Status.OK_STATUS;
        }
    }
     
    protected void handleRetrievalJobResults(RetrievalJob job)
    {
    	//buddy list retrieval job no longer delayed
    	delayBuddyListRetrieval = false;
    	
        // delayBuddyListRetrieval is cleared above whatever the result, so only the first
        // retrieval after handleResetUser is delayed. Any status other than 1 takes the failure
        // path.
        if (1 == job.getRetreivalStatus())
        {
        	boolean retrievalSuccess = handleRetrievalSuccess(job);
        	//when the Buddy list is retrieved from remote storage, launch a broadcast msg for adjusting group ordering
			BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_REMOTE_LIST_RETRIEVAL_SUCCEEDED);
			BuddyListMgr.getInstance().notifyListeners(event);
			
			// try to import legacy buddy list if autoSyncDefaultCommunityBuddyList preference is set
			if (autoSyncDefaultCommunityBuddyList && retrievalSuccess)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(LogMessages.BuddyListStorageMgr_27 + job.getCommunity().getHost());
				}
				// The legacy import runs 2500 ms later, and only when handleRetrievalSuccess
				// returned true. When it returned false, a remote or external list is already
				// being applied.
				runBuddyListImportJob(job.getCommunity(), 2500L);
			}
			else if (logger.isLoggable(Level.FINE))
			{
				logger.fine("Ignore importing classic buddylist: [" + autoSyncDefaultCommunityBuddyList + ", " + retrievalSuccess + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
        }
        else
        {
            handleRetrievalFailure(job);
			BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_REMOTE_LIST_RETRIEVAL_FAILED);
			BuddyListMgr.getInstance().notifyListeners(event);
        }        
    }
    
    /*
     * return 
     * 
     * True - Local/remote buddy lists synced; no further action required
     * False - the remote buddy list has been imported or is being synced with the local one
     *          
     */
    private boolean handleRetrievalSuccess(RetrievalJob job)
    {
    	
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine(NLS.bind(LogMessages.successFullyRetrievedBlFrom, job.getCommunity().getAlias()));
        }
        
        String buddyListAsString = ((BuddyListRetrievalJob)job).getBuddyList();
        if (logger.isLoggable(Level.FINEST))
    	{
    		logger.finest(LogMessages.BuddyListStorageMgr_28);
    		logger.finest(buddyListAsString);
    	}
        InputSource source = getInputSource(buddyListAsString);
        // The list is parsed synchronously in mode 2, with community resolution set by the
        // preference.
        BuddyListImpl remoteBuddyList = parseBuddyList(source, BuddyListMgr.BL_SOURCE_REMOTE);
        
        //when retrieval failed on login, then have to make the decision when come back online. the wrong choice  will cause potential 'lost' buddies
        if (remoteBuddyListRetrievalFailed)
        {
        	// This branch runs only for the first success after a failed retrieval. The local view
        	// may have been edited while the server was unreachable, so it is compared with the
        	// remote list rather than overwritten. The failure flag is cleared first so that
        	// remote saves work again.
        	remoteBuddyListRetrievalFailed = false;
        	
        	if(!buddyListTreeIsEmpty() && !remoteBuddyList.isEmpty())   	
        	{
        		if (logger.isLoggable(Level.FINE))
            	{
            		logger.fine(LogMessages.BuddyListStorageMgr_29);
            	}
            	// Only differing timestamps need a check. If the contents are equal, only
            	// checkNeedUpdateBuddyList runs; if they differ, the user decides.
            	if (compareTimestamps(lastUpdateTimeLocal, remoteBuddyList.getLastUpdated()) != 0)
            	{
            		if (localBuddyListMatches(remoteBuddyList))
            		{
            			if (logger.isLoggable(Level.FINE))
                    	{
                    		logger.fine(LogMessages.BuddyListStorageMgr_30);
                    	}
                		checkNeedUpdateBuddyList();
                		return true;
            		} 
            		else   		
            		{
                		//Show conflict resolution message
            			showBuddyListConflictDialog(remoteBuddyList, Messages.remoteContactListNowAvailable);
            			return true;
                	}         		
            	}
            	else
            	{
            		if (logger.isLoggable(Level.FINE))
                	{
                		logger.fine(LogMessages.BuddyListStorageMgr_31);
                	}
            		//We're all in sync, nothing to do here
            		return true;
            	}
            }
        	       		           		
        }
        
    	// There is nothing local at all. The remote list is adopted, or a list is imported when
    	// both are empty.
    	if (buddyListTreeIsEmpty() && ((localBuddyList == null) || localBuddyList.isEmpty()))
           {
        	if (logger.isLoggable(Level.FINE))
        	{
        		logger.fine(LogMessages.localBlDoesNotExist);
        	}
            if (remoteBuddyList != null && !remoteBuddyList.isEmpty())
            {
            	//remote buddy list exists and not empty, need to reset and save it to the local machine
            	if( needResetLocalBL(remoteBuddyList))
            	{
            		if (logger.isLoggable(Level.FINE))
            		{
            			logger.fine(LogMessages.replacingLocalBlWithRemoteBl);
            		}
                    // Communities named in the remote list are registered before the tree is reset
                    // so that its groups can resolve. The forced save writes the list locally and
                    // back to the server.
                    createUnresolvedCommunities(remoteBuddyList);
                    // 1st sync if tree is empty
                    resetBuddyList(remoteBuddyList);
                    saveBuddyList(true,0);
            	}else{
            		logger.fine("Ignore remote buddylist because the default host name or the first host name from remote buddylist is not a FQDN name."); //$NON-NLS-1$
            	}

            }
           else if ((remoteBuddyList != null && !remoteBuddyList.isEmpty()) || !replaceEmtpyBuddyList)
            {
            	// This is reached only with a null or empty remote list. In practice the branch
            	// runs when replaceEmtpyBuddyList is off.
            	checkNeedUpdateBuddyList();
            	if (logger.isLoggable(Level.FINE))
            	{
            		logger.fine(LogMessages.bothLocalAndRemoteBlEmptyNoActionTaken);
            	}
            }
            else//Means local and remote buddy lists are empty
            {
            	if (logger.isLoggable(Level.FINE))
            	{
            		logger.fine(LogMessages.bothLocalAndRemoteBlEmpty);
            	}
         	    // Both lists are empty and replacement is allowed. A list is imported only when no
         	    // local file with content exists.
         	    handleEmptyBuddyLists(job.getCommunity());
            }
        }
        else
        {
            if (remoteBuddyList != null && !remoteBuddyList.isEmpty())
            {
            	// buddy list could have been modified on the server
            	if (remoteBuddyList.containsUnprocessedServerModId() && handleBuddyListServerModification(remoteBuddyList)){ 
            			// Server-side changes take precedence. The remote list replaces the tree
            			// and is saved, and its id is recorded so the same change is not applied
            			// twice.
            			importedDefaultCommunityClassicBl = true;
            			resetBuddyList(remoteBuddyList);
                        saveBuddyList(true,0);
                        //put the processed id onto client side to prevent user viewing the prompt twice or more
                        String processedIds = ImHub.getDefault().getPref("processedServerModificationIds"); //$NON-NLS-1$
                        // Ids accumulate comma-separated. For example, "a" becomes "a,b".
                        if (processedIds != null && !processedIds.equals("")) //$NON-NLS-1$
                        	processedIds += "," + remoteBuddyList.getServerModificationId(); //$NON-NLS-1$
                        else
                        	processedIds = remoteBuddyList.getServerModificationId();
                        ImHub.getDefault().storePref("processedServerModificationIds", processedIds); //$NON-NLS-1$
                        if (logger.isLoggable(Level.FINE))
                    	{
                        	logger.fine(NLS.bind(LogMessages.processedServerBlModification,  remoteBuddyList.getServerModificationId()));
                    	}
                        return false;
            	}
            	
            	// This runs before the external-modification check. Local communities that are
            	// missing from the remote list may already be deleted by the time that list is
            	// applied.
            	resolveLocalRemoteCommunityConflict(remoteBuddyList);
            	
            	// An external modification always replaces the local list; see
            	// handleBuddyListExternalModification.
            	if( remoteBuddyList.containsUnprocessedExtModId() )
            	{
            		importedDefaultCommunityClassicBl = true;
            		//remote buddy list is modified from somewhere else and the local remote is not synced yet
            		handleBuddyListExternalModification(remoteBuddyList);
            		return false;
            	}

                // local and remote buddy lists are at same update time - take no action
                if (lastUpdateTimeLocal != null && lastUpdateTimeLocal.equals(remoteBuddyList.getLastUpdated()))
                {
                    // The remote timestamp equals the one from the last local save or local file
                    // parse, so nothing is pulled.
                    checkNeedUpdateBuddyList();
                	if (logger.isLoggable(Level.FINE))
                	{
                		logger.fine(LogMessages.BuddyListStorageMgr_32);
                	}
                	
                }
                // same buddy list
                else if (localBuddyListMatches(remoteBuddyList))
                {
                    // local and remote buddy lists are same but buddy list time stamps have diverged
                	checkNeedUpdateBuddyList();
                	if (logger.isLoggable(Level.FINE))
                	{
                		logger.fine(LogMessages.BuddyListStorageMgr_34);
                	}
                	
                }
                else
                {
                	if (logger.isLoggable(Level.FINE))
                	{
                		logger.fine(LogMessages.BuddyListStorageMgr_33);
                	}
                	importedDefaultCommunityClassicBl = true;
                    // Content and timestamps both differ. This is resolved by the conflict dialog
                    // or by the stored preference.
                    handleBuddyListTimestampConflict(remoteBuddyList);
                    //Importing the server contact list
                    return false;
                }
            }
            else if ((remoteBuddyList != null) && remoteBuddyList.isEmpty() && !buddyListTreeIsEmpty())
            {
           	// in case when junk local copy exists and remote buddy list is empty, need to save junk local copy to 
               //prevent users still have the junk buddies offering to them when they logout.
            	if (logger.isLoggable(Level.FINE))
            	{ 
            		logger.fine(LogMessages.remoteBlIsEmptyLocalIsNot);
            	}
               saveBuddyList(true, 0);

            }
        }
        
        // This also returns true when nothing was done, which lets the caller go on to the legacy
        // import.
        return true;
    }
    
    
    /*
     * Test whether the remote buddy list can be saved as local buddy list.
     * 
     * return true: correct
     *  false: do not save
     */
    @Tested
    private boolean needResetLocalBL(BuddyListImpl remoteBuddyList)
    {
    	try{
	    	// Without auto sync, the remote list is always accepted. With auto sync, both the
	    	// default community host and the host of the remote list's first community must be
	    	// fully qualified. Any exception rejects the list.
	    	if( autoSyncDefaultCommunityBuddyList == false)
	    		return true;
	    	
	    	String host = CommunityUtil.getDefaultCommunity().getHost();
    		if( HostnameUtil.isFQDN(host) == false )
    			return false;
    		
    		if( HostnameUtil.isFQDN( remoteBuddyList.getFirstCommunityConfig().getHost() ) == true )
    			return true;
    	}catch(Exception e)
    	{
    		logger.log(Level.WARNING, e.getMessage(), e);
    	}
    	
    	return false;
    }
    
    private boolean handleBuddyListServerModification(BuddyListImpl remoteBuddyList){
    	boolean modified = false;
    	CommunityConfig blConfig = remoteBuddyList.getFirstCommunityConfig();
    	if(blConfig==null){
    		logger.fine("There is no Community info in the buddylist."); //$NON-NLS-1$
    		return false;
    	}
    	
    	// The default community's config is edited in place and saved only if applyChanges reports
    	// it dirty.
    	CommunityInternal c1 = CommunityUtil.getDefaultCommunity();
    	CommunityConfig c1Config = c1.getConfig();
    	
    	//check if Community config has been modified
    	modified = applyChanges(c1Config, blConfig);
        if (modified) {
            try {
                CommunityServiceInternal cs = CommunityUtil.getCommunityMgr();
                cs.updateCommunity(c1Config);
            } catch (Exception e) {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

        //delete other Communities
        List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
        // Every non-default community whose id is missing from the remote list is deleted. The
        // default community is never removed here. modified becomes true for each successful
        // delete.
        for(CommunityInternal c2 : communities){
        	
        	if(CommunityUtil.isDefaultCommunity(c2.getId()))
    		{
        		continue;
    		}

        	boolean exist = false;

        	for(CommunityConfig cConfig: remoteBuddyList.getCommunityConfigs()){
        		if( c2.getId().equals(cConfig.getId()) ){
        			exist = true;
        			break;
        		}
        	}

        	if(!exist){
        		if(logger.isLoggable(Level.FINE))
        			logger.fine("Need to remove secondary Community: " + c2.getAlias()); //$NON-NLS-1$

        		CommunityConfig cConfig = c2.getConfig();
        		try {
        			CommunityServiceInternal cs = CommunityUtil.getCommunityMgr();
        			cs.deleteCommunity(cConfig);
        			modified = true;
        		} catch (Exception e) {
                    logger.log(Level.WARNING, e.getMessage(), e);
        		} 
        	}
        }

    	return modified;
    }
    
    private boolean applyChanges(CommunityConfig c, CommunityConfig updatedConfig)
    {
		// Configs are matched by id. A mismatch changes nothing.
		if(!c.getId().equals(updatedConfig.getId())){
			logger.warning("Community IDs are different. Ignore the changes." + "Source id: " + updatedConfig.getId() + "; " + "Target id: " + c.getId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return false;
		}
    	
    	boolean change = false;
     
    	if (!c.getHost().equals(updatedConfig.getHost())) {
        	if (logger.isLoggable(Level.FINE))
        		logger.fine("Change host from " + c.getHost() + " to " + updatedConfig.getHost()); //$NON-NLS-1$ //$NON-NLS-2$
            c.setHost(updatedConfig.getHost());
            // A host change is also written to the login preferences and to a live session's
            // sign-in info. This way the next sign-in and the current session both use the new
            // host.
            LoginActivator.getDefault().getPreferenceStore().setValue("lastHost", updatedConfig.getHost()); //$NON-NLS-1$
            LoginActivator.getDefault().savePluginPreferences();
            CommunityImpl communityImpl = (CommunityImpl) CommunityUtil.getCommunity(c.getId());
            if (communityImpl.isLoggedIn() && communityImpl.getRtcSession() != null && communityImpl.getRtcSession().getSigninInfo() != null){
                logger.fine("Also update the host name of SigninInfo."); //$NON-NLS-1$
                communityImpl.getRtcSession().getSigninInfo().setHostName(updatedConfig.getHost());
            }
        }
		
    	if (!c.getName().equals(updatedConfig.getName())) {
        	if (logger.isLoggable(Level.FINE))
        		logger.fine("Change Community name from " + c.getName() + " to " + updatedConfig.getName()); //$NON-NLS-1$ //$NON-NLS-2$
            c.setName(updatedConfig.getName());
        }

    	// The result follows the config's dirty flag, not only the two comparisons above.
    	if (c.isDirty())
    	{
    		change = true;
    	}
    	
    	return change;
    }
 
    /*
     * Remove local Communities that are not in the remote buddylist.
     */
    private void resolveLocalRemoteCommunityConflict(BuddyListImpl remoteBuddyList)
    {
    	// Nothing happens unless compareTimestamps returns 1 and more than one local community
    	// exists.
    	if(1 == compareTimestamps(lastUpdateTimeLocal, remoteBuddyList.getLastUpdated()))
    	{
    		List<CommunityConfig> remoteCommunities = remoteBuddyList.getCommunityConfigs();
    		CommunityServiceInternal cs = CommunityUtil.getCommunityMgr();
    		List<CommunityInternal> localCms = cs.getAllCommunities();
    		if( localCms.size()>1 )
    		{
				// match by name and host rather than id
    			for(CommunityInternal lc : localCms)
    			{
    				String lhost = lc.getName();
    				String lhost2 = lc.getHost();
    				boolean find = false;
    				for(CommunityConfig rc : remoteCommunities)
    				{
    					// A local community is kept only when some remote entry has both the same
    					// name and the same host. Ids are not compared.
    					if( lhost.equals( rc.getName() )&& lhost2.equals( rc.getHost() ))
    					{
    						find = true;
    					}
    				}
    				if(find==false)
    				{
    					try
    					{
							cs.deleteCommunity(lc.getConfig());
							logger.warning("Handling local/remote communinty conflicts: delete local community successfully");
						} catch (CommunityException e)
						{
							logger.warning("Handling local/remote communinty conflicts: failed to delete local community");
						}
					}
				}
			}
		}
	}
   
   //saves the buddy list if a secondary community uses SAML while the default community doesn't
    private void checkNeedUpdateBuddyList()
    {
    	List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
    	// This saves once when the default community does not use SAML and at least one other
    	// community does.
    	if ((communities.size() > 1) && !CommunityUtil.isSAMLCommunity(CommunityUtil.getDefaultCommunity()))
    	{
    		for (CommunityInternal community : communities)
    		{
    			if (!community.equals(CommunityUtil.getDefaultCommunity()))
    			{
    				 if(CommunityUtil.isSAMLCommunity(community))
    				 {
    					 saveBuddyList(true, 0);
    	                 break;
    				 }
    			}
    		}
    	}
    }
   
    // take user input
    // 'do what I say'
    private String handleBuddyListTimestampConflict(final BuddyListImpl remoteBuddyList)
    {
    	String conflictResolution = null;

    	if (ImHub.getDefault().getPrefAsBoolean("showBuddyListConflictDialog")) //$NON-NLS-1$
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LogMessages.showingBlConflictDialog);
            }

    		// it's possible to lose meaningful changes if we're not careful
        	// how we handle conflicts - present to the user
        	conflictResolution = showBuddyListConflictDialog(remoteBuddyList);
        	
        }
        else
        {
        	// use the stored conflict resolution preference
            conflictResolution = ImHub.getDefault().getPref("buddyListConflictPref"); //$NON-NLS-1$
            syncLocalAndRemoteLists(remoteBuddyList, conflictResolution);
        }
    	return conflictResolution;

    }
    
    private boolean localBuddyListMatches(BuddyList remoteBl)
    {
        if (remoteBl != null)
        {
            // This is a fresh snapshot, so sorting it cannot reorder the tree.
            BuddyList tempLocalBl = getBuddyList(false);
			BuddyList tempBL = remoteBl;
			
			if(ignoreSortOrder){
				try{
                	// The remote list is cloned before sorting so the caller's copy keeps its
                	// order. A remote list that is not a BuddyListImpl is sorted in place. If
                	// sorting fails, the failure is logged and the lists are compared as they are.
                	if( remoteBl instanceof BuddyListImpl )
                		tempBL = (BuddyList) ((BuddyListImpl) remoteBl).clone();
                	tempLocalBl.sort();
                	tempBL.sort();
				}
				catch (Exception e)
				{
					logger.log(Level.FINE, "", e);  //$NON-NLS-1$
				}
			}
	        return tempLocalBl.equals(tempBL);
        }
        
        return false; 
    }
    
    private void handleRetrievalFailure(RetrievalJob job)
    {
        IStorageService storageProxy = StorageServiceUtil.getStorageService(job.getCommunity());
        if (storageProxy == null)
        {
            if (logger.isLoggable(Level.WARNING))
            {
            	Community community = job.getCommunity();
            	RtcSession rtcSession = (community == null) ? null: community.getRtcSession();
                logger.log(Level.WARNING, NLS.bind(LogMessages.buddyListRetrievalFailedNullService, community, rtcSession));
            }
            return;
        }
        // Available and not timed out means the server answered but had no list. Every other
        // combination counts as a failed retrieval.
        boolean isAvailable = storageProxy.isAvailable();
        boolean timedOut = job.timedOut();
        String msg = ""; //$NON-NLS-1$
        CommunityInternal community = job.getCommunity();
        if (isAvailable && !timedOut) // no buddy list file on server
        {
        	// The server was reached, so the failure flag is cleared.
        	if (remoteBuddyListRetrievalFailed)
        	{
        		remoteBuddyListRetrievalFailed = false;
        	}
        	
        	if (logger.isLoggable(Level.WARNING))
        	{
        		String hostname = job.getCommunity().getHost();
        		logger.warning(NLS.bind(LogMessages.remoteBlNotFoundOnServer, hostname));
        	}
        	       	
            // nothing in the tree - try to import...
            if (buddyListTreeIsEmpty())
            {
            	handleEmptyBuddyLists(job.getCommunity());
            }
            // buddy list file was deleted from another client
            // local view is still active so must upstream local to server
            else  
            {
            	if (logger.isLoggable(Level.WARNING))
            	{
            		logger.warning(LogMessages.remoteBlIsEmptyLocalIsNot);
            	}
                saveBuddyList(true, 0);
            }
        }
        else
        {
        	// While this flag is set, remote saves and saves of an empty tree are refused, and the
        	// next successful retrieval compares the lists instead of overwriting.
        	remoteBuddyListRetrievalFailed = true;
            
            if (timedOut)
            {
            	msg = Messages.storageSvcTimedOut; 
        		if (logger.isLoggable(Level.WARNING))
        		{
        			String hostname = community.getHost();
        			logger.log(Level.WARNING, NLS.bind(LogMessages.info_BuddyListStorageMgr_36, hostname));
        		}
            }
            // When both conditions apply, the unavailable message is shown because it is assigned
            // last.
            if (!isAvailable)
            {
            	msg = Messages.storageSvcNotAvail; 
        		if (logger.isLoggable(Level.WARNING))
        		{
        			String hostname = community.getHost();
            		logger.log(Level.WARNING, NLS.bind(LogMessages.info_BuddyListStorageMgr_38, hostname));
        		}
            }

        	// This message is shown at most once per default community login.
        	// showedRetrievalFailureEmptyBlMsg is reset in handleCommunityLogin.
        	if (buddyListTreeIsEmpty() 	&& ((localBuddyList == null) || localBuddyList.isEmpty()) && !showedRetrievalFailureEmptyBlMsg) 
        	{
        		// will only be shown once
        		showedRetrievalFailureEmptyBlMsg = true;
        		final String finalMsg = msg;
        		DisplayLoop.getDisplay().asyncExec(new Runnable()
        		{  
        			public void run()
        			{  
        	        	MessageDialog.openInformation(
                    			getShell(), Messages.contactList, finalMsg);
        			}
        		});        		
        		
        	}
        	// storage service is not available - retry when it becomes available
        	// retrieval timed out - schedule a retry
            
            if (!isAvailable)
            {
            	if (logger.isLoggable(Level.WARNING))
            	{
            		logger.warning(LogMessages.BuddyListStorageMgr_40);
            	}
                
                // A new listener is registered for each such failure. Each listener removes itself
                // after handling case 5.
                StorageServiceAdatper adapter = new StorageServiceAdatper(community);
            	adapter.monitorStorageServiceAvailability();
            }
            else if (timedOut)
            {
            	if (logger.isLoggable(Level.WARNING))
            	{
            		logger.warning(LogMessages.BuddyListStorageMgr_41);
            	}
            	// The retry delay defaults to 900000 ms, which is 15 minutes. It comes from the
            	// imhub preference blRetrievalRetryDelay.
            	final long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.imhub", //$NON-NLS-1$
            			"blRetrievalRetryDelay", 900000L, null); //$NON-NLS-1$
            	BuddyListRetrievalJob newJob = new BuddyListRetrievalJob(community);
            	scheduleRetrievalJob(newJob, Job.DECORATE, delay);
            }
        }                          
    }
    
    private void createUnresolvedCommunities(BuddyListImpl remoteBuddyList)
    {
       // populate community manager with Communities in remote buddy list

    	List<CommunityConfig> communityConfigs = remoteBuddyList.getCommunityConfigs();
    	// Communities from the remote list's configs are created so its groups can resolve before
    	// the tree is reset.
    	CommunityResolver.getInstance().resolveCommunities(communityConfigs, true);
    }
    
    /**
	 * Display a conflict resolution dialog if the local and remote buddy
	 * lists aren't the same.
	 * 
	 * @param remoteBuddyListImpl
	 * 
	 * @return
	 */
    private String showBuddyListConflictDialog(BuddyListImpl remoteBuddyListImpl)
    {
    	return showBuddyListConflictDialog(remoteBuddyListImpl, Messages.contactListConflictText2);
    }
    
    private String showBuddyListConflictDialog(BuddyListImpl remoteBuddyListImpl, String text)
    {          
        final BuddyListConflictDialog blcd;
           	       	  
        // stop saves while the Buddy List Conflict Dialog is posted
        canSaveBuddyList = false;
        Shell shell = ImHubUtil.getShell();
        blcd = new BuddyListConflictDialog(shell, text);
        blcd.setOtherBuddyList(remoteBuddyListImpl);
        // syncExec blocks until the dialog closes. Saves requested in the meantime are dropped,
        // not queued.
        DisplayLoop.getDisplay().syncExec(new Runnable()
        {  
        	public void run()
        	{  
        		blcd.open();
        	}
        });                  
        
	    // canSaveBuddyList = false is set when buddy list conflict dialog opens
	    // set it back to true when user interaction is finished
        canSaveBuddyList = true;
	       
	    boolean showAgain = !blcd.rememberMyChoice();
	    // This is stored inverted. Remembering the choice turns the dialog off, and later
	    // conflicts then use buddyListConflictPref.
	    ImHub.getDefault().storePref("showBuddyListConflictDialog", showAgain); //$NON-NLS-1$
        String conflictResolution = blcd.getConflictResolution();
        
        syncLocalAndRemoteLists(remoteBuddyListImpl, conflictResolution);
        
        return conflictResolution;
    }
    
    public void handleBuddyListExternalModification(final BuddyListImpl remoteBuddyListImpl)
    {                 	       	  
        // stop saves while the dialog is posted
        canSaveBuddyList = false;
        
        // An array is used so that the UI runnable can write the checkbox result back.
        final boolean[] showExtModDialog = { ImHub.getDefault().getPrefAsBoolean("showExternalModificationDialog") }; //$NON-NLS-1$
        
        if(showExtModDialog[0])
        {
        	DisplayLoop.getDisplay().syncExec(new Runnable() 
        	{
        		public void run(){
        			Image titlebarIcon = ImageCache.getImage("/images/ST_Logo_new_16x16.png"); //$NON-NLS-1$
		            MessageBoxWithCheckbox msgBox = new MessageBoxWithCheckbox(getShell(), 2082,
		            		Messages.contactListUpdated, Messages.contactListUpdatedText, Messages.do_not_show_again);
		            msgBox.setTitlebarIcon(titlebarIcon);
		            
		            msgBox.open();
				    showExtModDialog[0] = !msgBox.getCheckboxResult();
				  }
			});
            
	        ImHub.getDefault().storePref("showExternalModificationDialog", showExtModDialog[0]); //$NON-NLS-1$
        }
        
	    // canSaveBuddyList = false is set when the dialog opens
	    // set it back to true when user interaction is finished
        canSaveBuddyList = true;
        
        // External changes always replace the local list, whatever the dialog shows.
        syncLocalAndRemoteLists(remoteBuddyListImpl, "replaceLocal"); //$NON-NLS-1$
        
        // clean the person cache
        PeopleUtil.getPeopleService().cleanPersonCache(5000);
        
        //put the processed id onto client side to prevent user viewing the prompt twice or more
        String processedIds = ImHub.getDefault().getPref("processedExternalModificationIds"); //$NON-NLS-1$
        if (processedIds != null && !processedIds.equals("")) //$NON-NLS-1$
        	processedIds += "," + remoteBuddyListImpl.getExternalModificationId(); //$NON-NLS-1$
        else
        	processedIds = remoteBuddyListImpl.getExternalModificationId();
        // Recorded comma-separated, like server modification ids, so the same change is not
        // applied twice.
        ImHub.getDefault().storePref("processedExternalModificationIds", processedIds); //$NON-NLS-1$
        if (logger.isLoggable(Level.FINE))
    	{
        	logger.fine(NLS.bind(LogMessages.processedExternalBlModification,  remoteBuddyListImpl.getExternalModificationId()));
    	}

    }
       
    private void syncLocalAndRemoteLists(BuddyListImpl remoteBuddyListImpl, String conflictResolution)
    {
        // keepLocal forces a save, which overwrites the server copy with the tree.
        if ("keepLocal".equals(conflictResolution)) //$NON-NLS-1$
        {
            // want tree to remain unchanged
        	// this will force saving local changes back to the server
        	saveBuddyList(true, 0);

        }
        else if ("replaceLocal".equals(conflictResolution)) //$NON-NLS-1$
        {
        	createUnresolvedCommunities(remoteBuddyListImpl);
        	resetBuddyList(remoteBuddyListImpl);
            saveBuddyList(true, 0);
        }
        else if ("merge".equals(conflictResolution)) //$NON-NLS-1$
        {
            createUnresolvedCommunities(remoteBuddyListImpl);
            
            // merge resolves asynchronously. It forces a save when the resolver job finishes, in
            // handleBuddyListResolverJobResults.
            BuddyListResolverJob resolverJob = new BuddyListResolverJob(remoteBuddyListImpl, true);
            resolverJob.addJobChangeListener(this);
            resolverJob.setPriority(Job.DECORATE);
            resolverJob.setForceSave(true);
            resolverJob.setSystem(true);
            resolverJob.schedule();
        }
        
        // Any other resolution, null included, changes no list but is still stored as the conflict
        // preference.
        ImHub.getDefault().storePref("buddyListConflictPref", conflictResolution); //$NON-NLS-1$
        ImHub.getDefault().savePluginPreferences();
    }

    private void showBuddyListSyncDialog(final BuddyList bl, final Community community)
    {          
        final BuddyListSyncDialog blsd;
        
        // stop saves while the Buddy List Sync Dialog is posted
        canSaveBuddyList = false;
        Shell shell = ImHubUtil.getShell();
        blsd = new BuddyListSyncDialog(shell);
        
        DisplayLoop.getDisplay().syncExec(new Runnable()
        {  
        	public void run()
        	{  
        		blsd.open();
        	}
        });       
        
	    // canSaveBuddyList = false is set when buddy list sync dialog opens
	    // set it back to true when user interaction is finished
        canSaveBuddyList = true;
        // This is stored inverted. Remembering the choice turns the sync dialog off, and
        // buddyListSynchPref is used after that.
        boolean showAgain = !blsd.rememberMyChoice();
	    ImHub.getDefault().storePref("showBuddyListSyncDialog", showAgain); //$NON-NLS-1$
        synchOldAndNewBuddyLists(bl, community, blsd.getConflictResolution());
    }
    
	private void synchOldAndNewBuddyLists(BuddyList importedBl, Community community, String conflictResolution)
	{
		BuddyListResolverJob resolverJob = null;

		if ("keepLocal".equals(conflictResolution)) //$NON-NLS-1$
		{
			// want tree to remain unchanged
			importedDefaultCommunityClassicBl = true;
			// keepLocal marks the classic list as imported. The forced save therefore also exports
			// the tree through the provider when auto sync is on.
			saveBuddyList(true, 0);
		}
		else if ("replaceLocal".equals(conflictResolution)) //$NON-NLS-1$
		{
			// run resolver job with resetTree param = true
			resolverJob = new BuddyListResolverJob(importedBl, community, true, true, true);
			resolverJob.addJobChangeListener(this);
			resolverJob.setPriority(Job.DECORATE);
			resolverJob.setSystem(true);
			resolverJob.schedule();
		}

		else if ("merge".equals(conflictResolution)) //$NON-NLS-1$
		{
			resolverJob = new BuddyListResolverJob(importedBl, community, true);
			resolverJob.addJobChangeListener(this);
			resolverJob.setPriority(Job.DECORATE);
			resolverJob.setForceSave(true);
			resolverJob.setSystem(true);
			resolverJob.schedule();
		}

		// The legacy sync is marked complete whatever the resolution was. It is not offered again
		// until handleResetUser clears the flag.
		if (ImHub.getDefault().getPrefAsBoolean("autoSyncDefaultCommunityBuddyList")) //$NON-NLS-1$
		{
			ImHub.getDefault().storePref("legacyBuddyListSynchFlag", COMPLETE); //$NON-NLS-1$
			ImHub.getDefault().savePluginPreferences();
		}
	}
    
    
    private void handleEmptyBuddyLists(CommunityInternal community)
    {
    	// if there is no local buddy list file - try to import the original buddy list
    	File f = null;
    	try
    	{
    		f = getLocalStorageFile(ImHub.getDefault(), contactListFileName);
    	}
    	catch(IOException e)
    	{
    	}
    	
    	// A list is imported only when there is no local file or the file is empty. A lookup
    	// failure leaves f null and also leads to an import.
    	if ( (f == null || f.length() == 0))
    	{
    		if (logger.isLoggable(Level.WARNING))
			{
    			logger.warning(LogMessages.attemptingOriginalBlImport);
    		}
			runBuddyListImportJob(community);
    	}
    }
    
    private Shell fallbackShell;

    private Shell getShell()
    {
    	Shell shell = ImHubUtil.getShell();
    	if (shell == null)
    	{
    		// This is a fallback parent shell for when the application has none.
    		if (fallbackShell == null || fallbackShell.isDisposed())
    		{
    			fallbackShell = new Shell(DisplayLoop.getDisplay());
    		}
    		shell = fallbackShell;
    	}    	
    	return shell;
    }
        
    protected void handleStorageJobResults(StorageJob job)
    {
        int jobStatus = job.getStorageStatus();
        
        // Results without a community are ignored.
        if (job.getCommunity() == null)
        {
        	return;
        }

        if (1 == jobStatus)
        {
            if (logger.isLoggable(Level.FINE))
            {
            	String hostname = job.getCommunity().getHost();
                logger.fine(NLS.bind(LogMessages.successFullySavedBlToServer, hostname));
            }
            
            BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_SAVED_REMOTELY);
      		BuddyListMgr.getInstance().notifyListeners(event);
            
        }
        else
        {
        	String hostname = job.getCommunity().getHost();
        	
        	if (logger.isLoggable(Level.WARNING))
        	{
        		logger.warning(NLS.bind(LogMessages.warn_failedToSaveBlToServer, hostname));
        	}
        }
    }
    
    void  runBuddyListImportJob(CommunityInternal community)
    {
    	runBuddyListImportJob(community, 0L);
    }
    
    void  runBuddyListImportJob(CommunityInternal community, long delay)
    {
    	if(logger.isLoggable(Level.FINE))
    	{
    		logger.fine(LogMessages.runningBlImportJob);
    	}
    	
    	BuddyListImportJob importJob = new BuddyListImportJob(community);
        importJob.addJobChangeListener(this);
		importJob.setPriority(Job.DECORATE);
		importJob.setSystem(true);
		importJob.schedule(delay);
    }
    
    private void handleBuddyListImportJobResults(BuddyListImportJob job)
    {
        if (1 == job.getRetreivalStatus())
        {
            if (logger.isLoggable(Level.INFO))
            {
                logger.log(Level.INFO, NLS.bind(LogMessages.info_importedBlFrom, job.getCommunity().getAlias()));
            }
            handleImportedBuddyList(job.getBuddyList(), job.getCommunity());
		}
		else
		{
			if (logger.isLoggable(Level.WARNING))
			{
				logger.log(Level.WARNING, NLS.bind(LogMessages.info_couldNotImportBlFrom, job.getCommunity().getAlias()));
			}
			// job status is showing failure
            // check to see if this is the first time client has run
			if (buddyListTreeIsEmpty())
			{
				// A failed import into an empty tree creates the first-time list.
				createFirstTimeBuddyList(job.getCommunity());
            }
			// import job failed with code 17 - export the local contact list
			else if( job.getFailureCode() == 17 )
			{
				importedDefaultCommunityClassicBl = true;
				if (localBuddyList != null)
				{
	            	CommunityInternal community = CommunityUtil.getDefaultCommunity();
					runBuddyListExportJob(localBuddyList, community);	
				}
			}
		}
    }
    
    protected void handleImportedBuddyList(BuddyList bl, Community community)
    {
        if (!bl.isEmpty())
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, LogMessages.resolvingImportedBl);
            }
            BuddyListResolverJob resolverJob = null; 
        	// look to see if sync has been run and show buddy list sync dialog if not
        	
        	if (CommunityUtil.isDefaultCommunity(community.getId()))
        	{
        		// The first legacy sync for the default community goes through the sync dialog or
        		// the stored buddyListSynchPref. Both schedule their own resolver job, so the
        		// method returns here.
        		if (firstTimeLegacyBuddyListSyncNeeded())
        		{
        			if (showNewOldBuddyListSyncDialog)
        	    	{
        	    		showBuddyListSyncDialog(bl, community);
        	    	}
        	    	else
        	    	{
        	    		String blSynchPref = ImHub.getDefault().getPref("buddyListSynchPref"); //$NON-NLS-1$
        	    		synchOldAndNewBuddyLists(bl, community, blSynchPref);
        	    	}
        			//otherwise, will be handled asynchronously, 
        			return;
        		}
        		else
        		{
        			resolverJob = new BuddyListResolverJob(bl, community, true, true, true);

        		}
        	}
        	else
        	{
        		resolverJob = new BuddyListResolverJob(bl, community, false);	
        	}

        	resolverJob.addJobChangeListener(this);
        	resolverJob.setPriority(Job.DECORATE);
        	resolverJob.setSystem(true);
        	resolverJob.schedule();
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine(LogMessages.importedBlIsEmpty);
            }
			if (community != null){
				if (CommunityUtil.isDefaultCommunity(community.getId())){
					// An empty import still counts as imported for the default community, so later
					// remote saves export the tree.
					importedDefaultCommunityClassicBl = true;
				}
			}
        }
        
    }
    
    private boolean firstTimeLegacyBuddyListSyncNeeded()
    {
    	String flag = ImHub.getDefault().getPref("legacyBuddyListSynchFlag"); //$NON-NLS-1$
    	// A null or empty flag means the legacy sync has not been done.
    	if ( ("").equals(flag) || flag == null ) //$NON-NLS-1$
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
     
    // replaces the buddy list shown in the tree with the given one
    protected synchronized void resetBuddyList(final BuddyList buddyList)
    {      	  	   	    
	    // The tree is snapshotted before it is replaced, so the group cache job can remove the old
	    // private groups.
	    final BuddyList oldBuddyList = getBuddyList(true);
	    
	    this.isTreeManagerUpdateInProgress = true;
	    
	    DisplayLoop.getDisplay().syncExec(new Runnable(){ 
	    	public void run()
	    	{
	    		Node root = NodeUtil.getRootNode(buddyList);
	    		applyShowOnlineOnly(root);
	    		// Filters are applied to the new root before it is installed, so the tree never
	    		// shows it unfiltered.
	    		BuddyListMgr.getInstance().getImHubTreeMgr().resetRootNode(root);
	    		BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState();
	    		BuddyListMgr.getInstance().getImHubTreeMgr().revealFirstItem();
	    	}
	    });

    	// The given list becomes the cached local list only after the tree shows it. Later saves
    	// copy their modification ids from it.
    	localBuddyList = buddyList;
    	
    	this.isTreeManagerUpdateInProgress = false;
        
    	BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_BUDDYLIST_RESET);
 		BuddyListMgr.getInstance().notifyListeners(event);
 		
 		//must schedule group cache updates after reset buddy list
 		//must pass in old buddy list in order to remove the old groups from cache
 		BuddyListGroupCacheJob bListGroupCacheJob = new BuddyListGroupCacheJob(oldBuddyList);
		bListGroupCacheJob.setPriority(Job.DECORATE);
		bListGroupCacheJob.setSystem(true);
		bListGroupCacheJob.schedule();
    }

    /**
     * This job updates the group service so that it holds the current tree's private groups
     * instead of the replaced list's.
     */
    private class BuddyListGroupCacheJob extends BuddyListJob
    {
    	private final BuddyList oldBuddyList;

		BuddyListGroupCacheJob(BuddyList oldBuddyList) 
    	{
        	super("BuddyListGroupCacheJob"); //$NON-NLS-1$
        	this.oldBuddyList =oldBuddyList;
        }

        public IStatus run(IProgressMonitor monitor)
        {    		 
        	try
        	{
	        	IGroupService groupService = GroupUtil.getGroupService(); 
	        	// Old groups are removed before the current ones are added. The current groups are
	        	// read from the tree when the job runs, not when it was scheduled.
	        	if (oldBuddyList != null)
	        	{
	        		groupService.removeGroups(oldBuddyList.getAllPrivateGroups());
	        	}
	            groupService.addGroups(getBuddyList(true).getAllPrivateGroups());	        		           
        	}
        	catch (Exception e)
        	{
        		if (logger.isLoggable(Level.FINE))
        		{
        			logger.log(Level.FINE, LogMessages.BuddyListStorageMgr_51, e);
        		}
        	}
        	return Status.OK_STATUS;
        }
        
    }
    
    private boolean buddyListTreeIsEmpty()
    {
    	Node root = BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode();
    	if(root != null)
    	{
    		Node [] children = root.getChildren();
    		if(children != null)
    		{
    			if(children.length > 0)
    			{
        		    return false;	
    			}
    		}
    	}   			
    	return true;
    }
    
    // create default contact list populated with a workgroup private list and the
    // current user
    private void createFirstTimeBuddyList(CommunityInternal community)
    {
        // A tree that already has groups is never overwritten.
        if (!buddyListTreeIsEmpty())
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, LogMessages.skippingFirstBlCreation);
            }
            return;
        }
        if (logger.isLoggable(Level.WARNING))
        {
            logger.log(Level.WARNING, LogMessages.info_creatingFirstTimeBl);
        }

        try
        {
            PrivateGroup pGroup = GroupUtil.getNewPrivateGroup();
            pGroup.setName(Messages.workGroupName);
            pGroup.setExpanded(true);
            
            String userId = community.getUserId(); 
            // The display name falls back to the user name when the session has none.
            String displayedName = community.getRtcSession().getSelf().getDisplayName();
            //use user name if display name not available
            if (displayedName == null)
            {
            	displayedName = community.getUsername();
            }
            PersonInternal self = PeopleUtil.getPerson(userId, community.getId());
            self.setDisplayName(displayedName);
            pGroup.addPerson(self);
                
            BuddyList bl = BuddyListMgr.getInstance().createNewBuddyList();
            bl.addRootGroup(pGroup);
            
            resetBuddyList(bl);

            // Marking the classic list as imported lets the forced save below also export it when
            // auto sync is on.
            importedDefaultCommunityClassicBl = true;
    		saveBuddyList(true, 0);
    		if(ImHub.getDefault().getPrefAsBoolean("autoSyncDefaultCommunityBuddyList")){ //$NON-NLS-1$
    			ImHub.getDefault().storePref("legacyBuddyListSynchFlag", COMPLETE); //$NON-NLS-1$
    			ImHub.getDefault().savePluginPreferences();
    		}
        }
        catch (Throwable e)
        {
	            if (logger.isLoggable(Level.WARNING))
	            {
	                logger.log(Level.WARNING, LogMessages.warn_exCreatingFirstTimeBl, e);
	            }
        }
    }
    
    private void handleBuddyListResolverJobResults(BuddyListResolverJob job)
    {
        if (logger.isLoggable(Level.FINE))
        {
        	logger.fine(LogMessages.BuddyListStorageMgr_43 + job.getCommunity());
        }
        
    	//set the flag if the default Community classic buddy list has been imported successfully.
        Community community = job.getCommunity();

        if (community != null){
        	if (CommunityUtil.isDefaultCommunity(community.getId())){
        		importedDefaultCommunityClassicBl = true;
				BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_CLASSIC_LIST_RESOLVED);
				BuddyListMgr.getInstance().notifyListeners(event);
        	}
        }

        if (job.containsChanges() || job.forceSave())
        {
        	// for real time updates, just save
        	if(job.getUpdateInRealTime())
        	{
        		// With real-time updates, the resolved list is not applied here; only a save runs.
        		saveBuddyList(true, 0);
        	}
        	else
        	{
        		BuddyList workingBl = job.getResolvedBuddyList();
            	// Over the size limit, the resolved list is not applied and the limit dialog takes
            	// over.
            	if (BuddyListSizeHelper.getInstance().isAboveLimit(workingBl))
    			{
    				BuddyListSizeHelper.getInstance().openImportedContactListLimitDialog(workingBl);
    			}
    			else
    			{
    				resetBuddyList(workingBl);
    				saveBuddyList(true, 0);
    				BuddyListEvent event = new BuddyListEvent(this, BuddyListEvent.TYPE_EXTERNAL_LIST_RESOLVED);
    				BuddyListMgr.getInstance().notifyListeners(event);
    			}
        	}
        	
    	}
    	else
        {
            if (logger.isLoggable(Level.FINE))
            {
            	logger.fine(LogMessages.BuddyListStorageMgr_44 + job.getCommunity());
            }
        }
    }
        
    private void handleBuddyListParserJobResults(BuddyListParserJob job)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		logger.fine(LogMessages.BuddyListStorageMgr_45);
    	}
    	
        int fileMode = job.getBuddyListSource();
        // Mode 3 comes from importBuddyList and mode 1 from loadLocalBuddyList. Other modes are
        // ignored here.
        if (BuddyListMgr.BL_SOURCE_IMPORT == fileMode)
        {
            FileImportContext context = (FileImportContext)job.getData();
            if (context == null)
            {
                return;
            }
            
            BuddyList bl = job.getBuddyList();
            // An empty or unparsed file changes nothing.
            if (bl == null || bl.isEmpty())
            {
                return;
            }
            if (context.replace)
            {
            	if (BuddyListSizeHelper.getInstance().isAboveLimit(bl))
            	{
            		BuddyListSizeHelper.getInstance().openImportedContactListLimitDialog(bl);
            	}
            	else
            	{
            		resetBuddyList(bl);
            		saveBuddyList(true, 0);
            	}
            }
            else
            {
                BuddyListResolverJob resolverJob = new BuddyListResolverJob(bl, false);
                resolverJob.addJobChangeListener(this);
		        resolverJob.setPriority(Job.DECORATE);
		        resolverJob.setSystem(true);
		        resolverJob.schedule();
            }
        }
        else if (BuddyListMgr.BL_SOURCE_LOCAL == fileMode)
        {
        	BuddyListImpl localBl = job.getBuddyList();
        	// Local file results are only cached here. displayLocalBuddyList is what shows them.
        	localBuddyList = localBl;
        	lastUpdateTimeLocal = (localBl == null) ? null : localBl.getLastUpdated();
        }
    }
    
   

			
    /*
     * handle the end of the community login job
     */
    private void handleCommunityLoginJobResults(CommunityLoginJob job)
    {
    	if (logger.isLoggable(Level.FINE))
    	{
    		logger.fine(LogMessages.BuddyListStorageMgr_46);
    	}

    	CommunityInternal community = job.community;
    	
    	if(community == null)
			return;
		
		// Secondary communities are only imported, after 2500 ms and only when
		// autoImportExternalBuddyLists is on. They never trigger a remote retrieval.
		if(!CommunityUtil.isDefaultCommunity(community.getId()))
		{
			// import only if autoImportExternalBuddyLists preference is enabled
			if (autoImportExternalBuddyLists)
			{
				runBuddyListImportJob(job.community, 2500L);
				addBuddyListProviderAdapter(community);
			}				
			return;
		}
		
    	if (autoSyncDefaultCommunityBuddyList)
    	{
    		addBuddyListProviderAdapter(community);
    	}
		
        if (loadRemoteBuddyList)
        {   
        	if(logger.isLoggable(Level.FINE))
        	{
        		logger.fine(LogMessages.BuddyListStorageMgr_47);
        	}
   	
        	BuddyListRetrievalJob job2 = new BuddyListRetrievalJob(job.community);
        	
        	long delay = 0;
        	// The 5000 ms delay applies only to the first retrieval after handleResetUser.
        	if (delayBuddyListRetrieval)
        	{
        		delay = 5000L;
        	}
            super.scheduleRetrievalJob(job2, Job.DECORATE, delay);
        }
    }
    
    
    private void addBuddyListProviderAdapter(CommunityInternal community)
    {
     	// check to see if a BuddyListProviderAdapter already exists
		BuddyListProviderAdapter existingListener = getBlProviderAdapters().get(community.getId());
		
		// There is one adapter per community id. Nothing is registered while the community has no
		// provider.
		if (existingListener == null)
		{
			// create buddy list provider adapter
			BuddyListProviderAdapter listener = new BuddyListProviderAdapter();
			
			// get buddy list provider and add adapter as a listener
			BuddyListProvider provider = BuddyListServiceUtil.getBuddyListProvider(community);
			if (provider != null)
			{
				provider.addBuddyListProviderListener(listener);
				getBlProviderAdapters().put(community.getId(), listener);
			}
		}	 	
    }
    
    private void removeBuddyListProviderAdapter(CommunityInternal community)
    {
    	if (community == null)
    	{
    		return;
    	}

		// remove buddy list provider adapter listener added to the community on last login
		BuddyListProviderAdapter existingListener = getBlProviderAdapters().get(community.getId());
		
		if (existingListener != null)
		{
			// get buddy list provider and remove the adapter as a listener
			BuddyListProvider provider = BuddyListServiceUtil.getBuddyListProvider(community);
			// If the provider is gone, the map entry stays, so a later login does not add a second
			// adapter for that id.
			if (provider != null)
			{
				provider.removeBuddyListProviderListener(existingListener);
				getBlProviderAdapters().remove(community.getId());
			}
		}	
    }
    
	public void done(IJobChangeEvent event)
	{
		Job job = event.getJob();
		if (job instanceof BuddyListImportJob)
		{
			handleBuddyListImportJobResults((BuddyListImportJob)job);
		}
		else if (job instanceof BuddyListResolverJob)
		{
			handleBuddyListResolverJobResults((BuddyListResolverJob)job);
		}
		else if (job instanceof BuddyListParserJob)
		{
			handleBuddyListParserJobResults((BuddyListParserJob)job);
		}
		else if (job instanceof CommunityLoginJob)
		{
			handleCommunityLoginJobResults((CommunityLoginJob)job);
		}
		else
		{
			// Any other job goes to StorageMgr.
			super.done(event);
		}
	}
    
    /**
     * This listener waits for the storage service to report case 5, then schedules one retrieval.
     */
    private class StorageServiceAdatper implements IStorageServiceListener
    {
    	final private CommunityInternal community;
    	StorageServiceAdatper(CommunityInternal community)
    	{
    		this.community = community;
    	}
    
    	void monitorStorageServiceAvailability()
    	{
    		final StorageServiceAdatper adapter = this;
    		IStorageService storageService = StorageServiceUtil.getStorageService(community);
    		storageService.addStorageServiceListener(adapter);
    	}
    		
    	public void handleStorageServiceEvent(StorageServiceEvent event)
    	{
    		switch (event.getType())
    		{
    			// storage service became available
    			case StorageServiceEvent.TYPE_SERVICE_AVAILABLE:
    				if (logger.isLoggable(Level.INFO))
    				{
    					logger.log(Level.INFO, LogMessages.info_BuddyListStorageMgr_48);
    				}
    				// A retrieval that is already pending is not duplicated. The listener is
    				// removed after this event either way.
    				if (!buddyListRetrievalJobInProgress())
    				{
    					BuddyListRetrievalJob job = new BuddyListRetrievalJob(community);
    					// Retrieval waits 5000 ms after the service reports it is available.
    					final long delay = 5000;
    					scheduleRetrievalJob(job, Job.DECORATE, delay);
    				}
    				StorageServiceUtil.getStorageService(community).removeStorageServiceListener(this);
    				break;
    			default:
    				break;
    		} 		
    	}
    }
    
}
