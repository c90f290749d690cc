package com.ibm.collaboration.realtime.update.provisioning;

import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.update.util.UpdateUtils;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.provisioning.internal.utils.ProvisioningManifestUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.internal.core.UpdateManagerUtils;
import org.osgi.framework.Bundle;
import org.xml.sax.InputSource;

/**
 * Singleton that fetches and processes manifest update documents.
 */
public class ManifestUpdateMgr {
	
	static private ManifestUpdateMgr mgr = new ManifestUpdateMgr();
	
	private static final Logger logger = Logger.getLogger(ManifestUpdateMgr.class.getName());
	
	public static final String MANIFEST_UPDATES = "manifest-updates.xml"; //$NON-NLS-1$
    
    private static final String PROVISIONING_MANIFEST = "install.xml"; //$NON-NLS-1$
    
	/** Id of the RCP provisioning bundle. */
    private static final String PROVISIONING_BUNDLE_ID = "com.ibm.rcp.provisioning"; //$NON-NLS-1$
    
	/** name of system property that contains a list of update sites */
	private static final String UPDATE_SITE_LIST_OVERRIDE = "provUpdateSiteListOverride"; //$NON-NLS-1$

	/** name of the update site list property */
	private static final String UPDATE_SITE_LIST = "updateSiteList";  //$NON-NLS-1$
	
	/** name of the use list property */
	private static final String USE_LIST = "useList"; //$NON-NLS-1$

	/** validation result indicating that the update site package is valid */
	private static final int UPDATE_SITE_PKG_VALID = 0;
	
	/** validation result indicating that the update site package checksum does not match */
	private static final int UPDATE_SITE_PKG_BAD_CHECKSUM = 1;
	
	/** validation result indicating that the update site package couldn't be opened as a ZipFile */
	private static final int UPDATE_SITE_PKG_CORRUPT = 2;
	
	/** the temp dir */
	private File tempDir;
	
	/** list of existing local manifest updates */
	private List localUpdates;

	/** new rcp provisioning manifest version */
	private String newManifestVersion;
	
	/** set to true, if a manifest merge was performed */
	private boolean mergePerformed;

	/** the manifest update that resulted in a successful merge */
	private ManifestUpdate mergedUpdate;
	
	/**
	 * Hide constructor for singleton pattern
	 */
	private ManifestUpdateMgr() {
		
	}
	
	/**
	 * Gets the singleton instance of the ManifestUpdateMgr.
	 * @return the singleton instance of the ManifestUpdateMgr.
	 */
	public static ManifestUpdateMgr getInstance() {
		return mgr;
	}
	
	/**
	 * Checks for and processes provisioning manifest updates.
	 * @param manifestUpdateUrls list of urls from which to obtain manifest updates.
	 * @return true, if the manifest is merged.
	 */
	public boolean processManifestUpdateUrls(URL[] manifestUpdateUrls) {

		List remoteUpdates = getRemoteUpdates(manifestUpdateUrls);
		if (remoteUpdates.size() > 0) {
			List localUpdates = getLocalUpdates();
			List updates = getUpdates(remoteUpdates, localUpdates);
			addNewUpdates(updates);
			if (updates != null && updates.size() > 0) {
				Iterator it = updates.iterator();				
				while (it.hasNext()) {
					ManifestUpdate update = (ManifestUpdate) it.next();
					try {
						processManifestUpdate(update);
					} catch (Exception e) {
						if (logger.isLoggable(Level.FINE)) {
							String msg = NLS.bind(LogMessages.exProcessingManUpdate, update);							
							logger.log(Level.FINE, msg, e);
						}
					}
					if (mergePerformed) {
						mergedUpdate = update;
						if (logger.isLoggable(Level.FINE)) {
							String msg = NLS.bind(LogMessages.successMergingManUpdate, update);
							logger.fine(msg);
						}
						break;
					}
				}						
			}
		}
		
		if (!mergePerformed) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.noManUpdatesFound);
			}
			checkLocalUpdates();	
		}
		
		return mergePerformed;		
	}
	
	/**
	 * Gets the manifest update provided by a call to processManifestUpdateUrls.
	 * @return ManifestUpdate
	 */
	public ManifestUpdate getMergedUpdate() {
		return mergedUpdate;
	}
	
	/**
	 * Checks the current list of local updates.
	 */
	private void checkLocalUpdates() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.checkingForUpdateSitePkgDeletions);
		}
		
		List localUpdates = getLocalUpdates();
		Iterator it = localUpdates.iterator();
		while (it.hasNext()) {
			ManifestUpdate update = (ManifestUpdate) it.next(); 
			// 16: deletion of the update site package needed
			if (16 == update.getStatus()) {
				handleUpdateSiteDeletionNeeded(update);
			}
		}
	}
	
	/**
	 * Gets the list of local updates.
	 * @return List of ManifestUpdates.
	 */
	private List getLocalUpdates() {
		if (localUpdates == null) {
			localUpdates = loadLocalUpdates();
		}
		return localUpdates;
	}
	
	/**
	 * Loads the local updates. 
	 * @return List of ManifestUpdates.
	 */
	private List loadLocalUpdates() {
		
		List manifestUpdates = null;
		
	    try {
			File updatesFile = getLocalStorageFile();
			if (updatesFile != null && updatesFile.exists() && updatesFile.length() > 0) {
		        FileInputStream fin = new FileInputStream(updatesFile);
				BufferedInputStream in = new BufferedInputStream(fin);
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.loadingLocalManFile, updatesFile.getAbsolutePath());
					logger.fine(msg);
				}
				
				try {
					manifestUpdates = loadManifestUpdates(in);
				} finally {
					in.close();
				}
			}				
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.exLoadingManUpdates, e);
			}
		}      

		if (manifestUpdates == null) {
			manifestUpdates = new ArrayList();
		}
		
		return manifestUpdates;
	}
	
	/**
	 * Gets the set of remote manifest updates.
	 * @param manifestUpdatesUrls list of urls from which to obtain updated information about the rcp manifest.
	 * @return List of ManifestUpdate(s)
	 */
	private List getRemoteUpdates(URL[] manifestUpdatesUrls) {
		
		ArrayList allRemoteUpdates = new ArrayList();
		
		for (int i = 0; i < manifestUpdatesUrls.length; i++) {
			
			URL manifestUpdatesUrl = manifestUpdatesUrls[i];

			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(manifestUpdatesUrl.openStream());	       	
				if (logger.isLoggable(Level.FINER)) {
					String msg = NLS.bind(LogMessages.loadingManUpdates, manifestUpdatesUrl.toExternalForm());
					logger.finer(msg);
				}
				List remoteUpdates;
				try {
					remoteUpdates = loadManifestUpdates(in);
				} finally {
					in.close();
				}
				
				Iterator it = remoteUpdates.iterator();

				while(it.hasNext()) {
					ManifestUpdate remoteUpdate = (ManifestUpdate) it.next();
					
					if (!containsUpdate(allRemoteUpdates, remoteUpdate)) {		
						remoteUpdate.setManifestUpdatesUrl(manifestUpdatesUrl);
						allRemoteUpdates.add(remoteUpdate);
					}
				}				
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.exLoadingManifest, manifestUpdatesUrl.toExternalForm());
					logger.log(Level.FINE, msg);				
				}		
			} 			
		}
		
		return allRemoteUpdates;
	}
	
	/**
	 * Determines if a particular update exists in a list of updates.
	 * @param updates list of ManifestUpdates to search.
	 * @param update ManifestUpdate of interest.
	 * @return true if updated found in list.
	 */
	private boolean containsUpdate(List updates, ManifestUpdate update) {
		boolean result = false;
		Iterator it = updates.iterator();
		while (it.hasNext()) {
			ManifestUpdate existingUpdate = (ManifestUpdate) it.next();
			if (existingUpdate.getId().equals(update.getId())) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Computes the new set of remote updates to process.
	 * @param remoteUpdates set of updates from the remote feed.
	 * @param localUpdates set of updates from the local fee.
	 * @return List of ManifestUpdates.
	 */
	private List getUpdates(List remoteUpdates, List localUpdates) {
		ArrayList updates = new ArrayList();		
		
		Iterator it = remoteUpdates.iterator();
		while (it.hasNext()) {
			ManifestUpdate remoteUpdate = (ManifestUpdate) it.next();			
			
			ManifestUpdate localUpdate = getManifestUpdateById(localUpdates, remoteUpdate.getId());
			if (localUpdate == null) {
				updates.add(remoteUpdate);
			} else if (localUpdate.getStatus() != ManifestUpdate.STATUS_COMPLETE) {
				// we're re-processing this update
				updates.add(remoteUpdate);
				
				// we set local status attributes into the remote update because
				// these attributes must be preserved when re-processing an update 
				remoteUpdate.setStatus(localUpdate.getStatus());
				remoteUpdate.setUpdateSiteDownloadFailureCount(localUpdate.getUpdateSiteDownloadFailureCount());
			} else {
				if (logger.isLoggable(Level.FINER)) {
					String msg = NLS.bind(LogMessages.manUpdateAlreadyApplied, remoteUpdate);
					logger.fine(msg);
				}
			}			
		}			
		
		return updates;		
	}
	
	/**
	 * Adds the given set of new updates to the local (persisted) set of updates.
	 * @param newUpdates List of new ManifestUpdates.
	 */
	private void addNewUpdates(List newUpdates) {
		
		Iterator it = newUpdates.iterator();
		while (it.hasNext()) {
			ManifestUpdate newUpdate = (ManifestUpdate) it.next();
			
			ManifestUpdate localUpdate = getManifestUpdateById(localUpdates, newUpdate.getId());
			if (localUpdate != null) {
				localUpdates.remove(localUpdate);
			}
			localUpdates.add(newUpdate);
		}
	}
	
	/**
	 * Gets manifest update by id.
	 * @param updates list of ManifestUpdates in which to search for specific ManifestUpdate.
	 * @param id id of interest.
	 * @return ManifestUpdate by provided id.
	 */
	private ManifestUpdate getManifestUpdateById(List updates, String id) {
		
		ManifestUpdate result = null;
		
		Iterator it = updates.iterator();
		while (it.hasNext()) {
			ManifestUpdate update = (ManifestUpdate) it.next();
			if (update.getId().equals(id)) {
				result = update;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Processes the provided manifest update.
	 * @param update a ManifestUpdate.
	 * @throws IOException when I/O exception occurs.
	 * @throws CoreException when core exception occurs.
	 */
	private void processManifestUpdate(ManifestUpdate update) throws IOException, CoreException {
		
		// The manifest url is resolved relative to the location of the
		// manifest-updates.xml file.
		URL manifestUpdatesUrl = update.getManifestUpdatesUrl();
		String siteUrl = getUpdateSiteUrl(manifestUpdatesUrl.toExternalForm());
		String manifest = update.getManifest();
		
		if (manifest.startsWith("/")) { //$NON-NLS-1$
			manifest = manifest.substring(1);
		}
		URL manifestUrl = new URL(siteUrl + manifest);
		update.setManifestUrl(manifestUrl);
		
		if (logger.isLoggable(Level.FINER)) {
			String msg = NLS.bind(LogMessages.processingManUpdate, update);
			logger.finer(msg);
		}
		
		if (!validateManifestUpdate(update)) {		
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.skippingInvalidManifestUpdate, update);		
				logger.finer(msg);
			}
			return;
		}
		
		establishManifestUpdateStatus(update);	
		executeManifestUpdate(update);

		if (mergePerformed) {
			String url = update.getUpdateSiteURL();
			if (url != null && url.length() > 0) {
				addToUpdateSiteList(update);
			}
		}
	}
	
	/**
	 * Establishes the initial status of the manifest update.
	 * @param update a ManifestUpdate.
	 */
	private void establishManifestUpdateStatus(ManifestUpdate update) {
		// -1: new update, 2: merge needed, 4: download needed
		if (update.getStatus() == ManifestUpdate.STATUS_NEW) {
			update.setStatus(ManifestUpdate.STATUS_MERGE_NEEDED);
			
			UpdateSitePkg pkg = update.getUpdateSitePkg();
			if (pkg != null) {
				URL pkgUrl = pkg.getUrl();
				if (pkgUrl != null) {
					update.addStatus(ManifestUpdate.STATUS_SITE_PKG_DOWLOAD_NEEDED);
				}
			}
		}
	}
	
	/**
	 * Attempts to execute the current status (with side-affect of
	 * transitioning the manifest update into a new state).
	 * @param update ManifestUpdate.
	 * @throws IOException when I/O exception occurs.
	 * @throws CoreException when core exception occurs.
	 */
	private void executeManifestUpdate(ManifestUpdate update) throws IOException, CoreException {
		
		debugManifestUpdateStatus(update);
		
		// status bits: 4 download needed, 8 expand needed, 2 merge needed
		if ((update.getStatus() & ManifestUpdate.STATUS_SITE_PKG_DOWLOAD_NEEDED) != 0) {
			handleUpdateSitePkgDownloadNeeded(update);
		} else if ((update.getStatus() & ManifestUpdate.STATUS_SITE_PKG_EXPAND_NEEDED) != 0) {
			handleUpdateSitePkgExpandNeeded(update);
		} else if ((update.getStatus() & ManifestUpdate.STATUS_MERGE_NEEDED) != 0) {
			handleMergeNeeded(update);
		}		
	}
	
	/**
	 * Prints status message into log, if appropriate.
	 * @param update ManifestUpdate.
	 */
	private void debugManifestUpdateStatus(ManifestUpdate update) {
		if (logger.isLoggable(Level.FINER)) {
			String msg = NLS.bind(LogMessages.manStatusIsNow, new String[] {String.valueOf(update.getStatus()), update.getStatusDescription()});		
			logger.finer(msg);
		}
	}
	
	/************************** Merge Update Section ***********************************/
	
	/**
	 * Handles the merge status of the manifest update.  In short,
	 * this method fetches the manifest specified by the manifest
	 * update and merges it into the current manifest.
	 * @param update ManifestUpdate.
	 * @throws IOException when I/O exception occurs.
	 * @throws CoreException when core exception occurs.
	 */
	private void handleMergeNeeded(ManifestUpdate update) throws IOException, CoreException {
		mergeManifest(update);	
		update.removeStatus(ManifestUpdate.STATUS_MERGE_NEEDED);
		saveLocalUpdates();
	}
	
	/************************ Update Site Package Deletion Section ************************/
	
	/**
	 * Handles the delete status of the manifest update by deleting
	 * the associated local update site package and its expanded
	 * directory.
	 * @param update ManifestUpdate.
	 */
	private void handleUpdateSiteDeletionNeeded(ManifestUpdate update) {
		
		File localSitePkg = getLocalUpdateSitePackage(update.getUpdateSitePkg());
		if (localSitePkg.exists()) {
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.deletingSitePkg, localSitePkg.getAbsolutePath());		
				logger.finer(msg);
			}
			localSitePkg.delete();

			try {
				String jarURL = getJarURL(localSitePkg);
				removeFromUpdateSiteListOverride(jarURL);
			} catch (MalformedURLException e) {
				// Not logging anything, because this is just a last ditch attempt to delete the site packages.
			}
		}

		File siteUnzipDir = getUpdateSiteUnzipDir(update.getUpdateSitePkg());
		boolean deletionStillNeeded = true;
		if (siteUnzipDir.exists()) {
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.deletingLocalUpdateSite, siteUnzipDir.getAbsolutePath());		
				logger.finer(msg);
			}
			try {
				URL siteUrl = siteUnzipDir.toURL();
				removeFromUpdateSiteListOverride(siteUrl.toExternalForm());
			} catch (MalformedURLException e) {
				// Not logging anything, because this is just a last ditch attempt to delete the site packages.
			}
			
			// It is assumed that anything that is in the temp directory is a manifest update sub-dir
			FileUtils.cleanFolder(siteUnzipDir);
			deletionStillNeeded = false;			
		} else {
			deletionStillNeeded = false;
		}
		
		if (!deletionStillNeeded) {
			update.removeStatus(ManifestUpdate.STATUS_SITE_DELETION_NEEDED);
			saveLocalUpdates();			
		}	
	}
	
	/************************ Update Site Package Download Section ************************/
	
	/**
	 * Handles the download status of the manifest update.  In short,
	 * this method downloads the package specified by the manifest
	 * update.
	 * @param update ManifestUpdate.
	 * @throws IOException when I/O exception occurs.
	 * @throws CoreException when core exception occurs.	 
	 */
	private void handleUpdateSitePkgDownloadNeeded(ManifestUpdate update) throws IOException, CoreException {

		UpdateSitePkg pkg = update.getUpdateSitePkg();
		File localSitePkg = getLocalUpdateSitePackage(pkg);

		boolean downloaded = false;
		if (!localSitePkg.exists()) {
			downloadUpdateSitePackage(pkg, localSitePkg);
			downloaded = true;
		} else if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.localPkgAlreadyExists, localSitePkg.getAbsolutePath());
			logger.fine(msg);
		}
		
		int result = isValidUpdateSitePkg(pkg.getCheckSum(), localSitePkg);
		if (result == UPDATE_SITE_PKG_VALID) {
			update.removeStatus(ManifestUpdate.STATUS_SITE_PKG_DOWLOAD_NEEDED);
			update.addStatus(ManifestUpdate.STATUS_SITE_PKG_EXPAND_NEEDED);
			saveLocalUpdates();
			executeManifestUpdate(update);			
		} else {
			String reason = getUpdateSiteVerificationFailureReason(result);
			if (logger.isLoggable(Level.FINE)) {
				String msg = null;
				if (downloaded) {
					msg = NLS.bind(LogMessages.failedToDownloadPkg, reason);
				} else {
					msg = NLS.bind(LogMessages.localUpdatePkgIsInvalid, reason);
				}
				logger.fine(msg);
				
				msg = NLS.bind(LogMessages.deletingLocalUpdateSite, localSitePkg.getAbsolutePath());
				logger.fine(msg);
			}
			
			localSitePkg.delete();
			
			int maxAttempts = UpdatePluginActivator.getDefault().getPluginPreferences()
					.getInt("updateSitePkgDownloadAttempts"); //$NON-NLS-1$
			if (maxAttempts > 0) {
				int count = update.getUpdateSiteDownloadFailureCount();
				if (count >= maxAttempts) {
					if (logger.isLoggable(Level.FINE)) {
						String msg = NLS.bind(LogMessages.exceededMaxDownloadAttempts, String.valueOf(maxAttempts));								
						logger.fine(msg);
					}
					update.removeStatus(ManifestUpdate.STATUS_SITE_PKG_DOWLOAD_NEEDED);
					update.setStatus(ManifestUpdate.STATUS_SITE_DELETION_NEEDED);
				} else {
					if (logger.isLoggable(Level.FINE)) {
						String msg = NLS.bind(LogMessages.reprocessingManUpdate, String.valueOf((count + 1)));
						logger.fine(msg);
					}
					update.setUpdateSiteDownloadFailureCount(count + 1);
				}
			} else {
				// 0 sets no limit: the package is downloaded again at the next run, not at once.
				saveLocalUpdates();
				return;
			}

			saveLocalUpdates();
			executeManifestUpdate(update);
		}
	}
	
	/**
	 * Gets the failure reason for the update site package.
	 * @param result
	 * @return failure reason.
	 */
	private String getUpdateSiteVerificationFailureReason(int result) {
		
		String reason = null;
		
		if (UPDATE_SITE_PKG_BAD_CHECKSUM == result) {
			reason = LogMessages.checksumDidntMatch;
		} else if (UPDATE_SITE_PKG_CORRUPT == result) {
			reason = LogMessages.pkgIsCorrupt;
		}		
		
		return reason;			
	}

	/**
	 * Gets a reference to a local update site package.
	 * @param pkg UpdateSitePkg
	 * @return File pointing to a local update site package.
	 */
	private File getLocalUpdateSitePackage(UpdateSitePkg pkg) {
		String pkgName = pkg.getName();
		File tempDir = getTempDir();
		return getFileInDir(tempDir, pkgName);
	}
	
	/**
	 * Resolves a file name against a directory, making sure that the
	 * resulting file lies within that directory.
	 * @param dir the directory.
	 * @param name the file name.
	 * @return File within the directory.
	 */
	private File getFileInDir(File dir, String name) {
		File file = new File(dir, name);
		try {
			File baseDir = (dir != null ? dir : new File("")).getCanonicalFile(); //$NON-NLS-1$
			File parent = file.getCanonicalFile().getParentFile();
			while (parent != null && !parent.equals(baseDir)) {
				parent = parent.getParentFile();
			}
			if (parent == null) {
				throw new IllegalArgumentException(name);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(name);
		}
		return file;
	}
	
	/**
	 * Gets the directory in which the update site contents were expanded.
	 * @param pkg UpdateSitePkg.
	 * @return File pointing to a local directory in which expanded update site pkg resides.
	 */
	private File getUpdateSiteUnzipDir(UpdateSitePkg pkg) {
		String pkgName = pkg.getName();
		String updateSiteDirName = getPackageExtractionDirName(pkgName);
		return getFileInDir(tempDir, updateSiteDirName);
	}
	
	/**
	 * Gets the package extraction directory name.
	 * @param pkgName the package name.
	 * @return the package extraction directory name.
	 */
	private String getPackageExtractionDirName(String pkgName) {
		int pos = pkgName.lastIndexOf("."); //$NON-NLS-1$
		return pkgName.substring(0, pos);
	}
	
	/**
	 * Determines if the local update site package is valid, and can be
	 * unzipped.
	 * @param checkSum update site package check sum.
	 * @param updateSitePkg File pointing to the local update site package.
	 * @return UPDATE_SITE_PKG_VALID if the local update site package passes validation,
	 * otherwise the failure result.
	 */
	private int isValidUpdateSitePkg(String checkSum, File updateSitePkg) {
		
		int result = UPDATE_SITE_PKG_VALID;
		
		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.validatingUpdateSitePkg, updateSitePkg.getAbsolutePath());
			logger.fine(msg);
		}
		
		if (checkSum != null && checkSum.length() > 0) {		
			try {
				String actualCheckSum = UpdateUtils.generateCheckSum(updateSitePkg);
				if (!checkSum.equals(actualCheckSum)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.updateSitePkgChecksumDoesntMatch);
					}				
					result = UPDATE_SITE_PKG_BAD_CHECKSUM;
				} else if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.updateSitePkgChecksumIsValid);		
				}			
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, LogMessages.exGettingUpdateSitePkgChecksum, e);
				}
				result = UPDATE_SITE_PKG_BAD_CHECKSUM;	
			}
		}
		
		if (result == UPDATE_SITE_PKG_VALID) {
			// plug-in can't be unzipped if zip file is corrupt
			try {
                ZipFile zipFile = new ZipFile(updateSitePkg);
                zipFile.entries();
                zipFile.close();
			} catch (Exception e) {
				result = UPDATE_SITE_PKG_CORRUPT;
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.updateSitePkgIsCorrupt);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Downloads the update site package.
	 * @param updateSitePkg UpdateSitePkg.
	 * @param destination the local file to download into.
	 * @throws IOException
	 */
	private void downloadUpdateSitePackage(UpdateSitePkg updateSitePkg, File destination) throws IOException {
		
		final int delayRange = updateSitePkg.getDownloadDelayRange();
		if (delayRange > 0) {
			try {
				int delayMinutes = getDelayMinutes(delayRange);
				if (logger.isLoggable(Level.FINER)) {
					String msg = NLS.bind(LogMessages.sleepingForXMins, String.valueOf(delayMinutes));
					logger.finer(msg);
				}				
				// minutes * 60000 == milli-seconds
				long secs = (60000 * delayMinutes);
				Thread.sleep(secs);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException();
			}				
		}
		
		// actually download update site pkg now
		
		URL updateSitePkgUrl = updateSitePkg.getUrl();		
		if (logger.isLoggable(Level.FINER)) {
			String msg = NLS.bind(LogMessages.downloadingSitePkgTo, destination.getAbsolutePath());
			logger.finer(msg);
		}
		
		// download update site pkg into temp dir
		FileUtils.copy(updateSitePkgUrl, destination);		
	}
	
	/**
	 * Gets a random delay value in minutes.
	 * @param delayRangeMinutes the delay ceiling in minutes.
	 * @return the number of minutes that the download should be delayed.
	 */
	private int getDelayMinutes(int delayRangeMinutes) {
		Random random = new Random();
		return random.nextInt(delayRangeMinutes);
	}
	
	/************************ Update Site Package Expansion Section ************************/
	
	/**
	 * Handles the expansion status.  In short, this method unzips
	 * the update site package downloaded (see 
	 * handleUpdateSitePkgDownloadNeeded) into a local folder.
	 * @param update ManifestUpdate.
	 * @throws IOException when I/O exception occurs.
	 * @throws CoreException when core exception occurs.	 
	 */
	private void handleUpdateSitePkgExpandNeeded(ManifestUpdate update) throws IOException, CoreException {
		
		UpdateSitePkg pkg = update.getUpdateSitePkg();
		File localPkg = getLocalUpdateSitePackage(pkg);
		if (!localPkg.exists()) {
			// We need to reprocess the download, since the update site 
			// package is apparently missing.  
			update.removeStatus(ManifestUpdate.STATUS_SITE_PKG_EXPAND_NEEDED);
			update.addStatus(ManifestUpdate.STATUS_SITE_PKG_DOWLOAD_NEEDED);
			executeManifestUpdate(update); 
 		} else {
			if (!pkg.extract()) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(LogMessages.skippingUnzip);
				}
				String jarURL = getJarURL(localPkg);
				addToUpdateSiteListOverride(jarURL);
			} else {
				File siteUnzipDir = getUpdateSiteUnzipDir(update.getUpdateSitePkg());
				if (siteUnzipDir.exists()) {
					FileUtils.cleanFolder(siteUnzipDir);
				}
				siteUnzipDir.mkdirs();

				if (logger.isLoggable(Level.FINER)) {
					String msg = NLS.bind(LogMessages.unzippingSitePkgTo, siteUnzipDir.getAbsolutePath());
					logger.finer(msg);
				}			
				UpdateUtils.unzip(localPkg, siteUnzipDir);	
				URL unzipDirUrl = siteUnzipDir.toURL();
				addToUpdateSiteListOverride(unzipDirUrl.toExternalForm());		
			}
	
			update.removeStatus(ManifestUpdate.STATUS_SITE_PKG_EXPAND_NEEDED);
			update.addStatus(ManifestUpdate.STATUS_SITE_DELETION_NEEDED);
	
			saveLocalUpdates();
			executeManifestUpdate(update);
		}
	}
	
	/**
	 * Gets url for local update site package.
	 * @param localPkg File pointing to update site package.
	 * @return string containing the url of the local 
	 * update site package.
	 * @throws MalformedURLException
	 */
	private String getJarURL(File localPkg) throws MalformedURLException {
		return "jar:" + localPkg.toURL() + "!//"; //$NON-NLS-1$ //$NON-NLS-2$	
	}
	
	/**
	 * Gets the temp dir.
	 * @return File referencing the temp dir.
	 */
	private File getTempDir() {
		if (tempDir == null) {
			String val = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			tempDir = new File(val);
		}
		return tempDir;
	}
	
	/**
	 * Adds url to update site provided by manifest update.
	 * @param update ManifestUpdate.
	 */
	private void addToUpdateSiteList(ManifestUpdate update) {
		
		String url = update.getUpdateSiteURL();	
		
		addToUpdateSiteListOverride(url);		
	}
	
	/**
	 * Adds url to property provided by system property.
	 * @param url String.
	 */
	private void addToUpdateSiteListOverride(String url) {

		String result = System.getProperty(UPDATE_SITE_LIST_OVERRIDE);
		List updateSites = getUpdateSiteList(result);
		
		if (logger.isLoggable(Level.FINER)) {
			String msg = NLS.bind(LogMessages.updateSiteListVal, result);
			logger.finer(msg);
		}			
		
		if (!updateSites.contains(url)) {
			updateSites.add(url);
			saveUpdateSiteListOverride(updateSites);						
		} else {
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.updateSiteListAlreadyContains, url);
				logger.finer(msg);
			}			
		}		
	}
	
	/**
	 * Removes an update site from the property localed in the system property.
	 * @param url String.
	 */
	private void removeFromUpdateSiteListOverride(String url) {

		String result = System.getProperty(UPDATE_SITE_LIST_OVERRIDE);
		List updateSites = getUpdateSiteList(result);
		
		if (logger.isLoggable(Level.FINER)) {
			String msg = NLS.bind(LogMessages.updateSiteListVal, result);
			logger.finer(msg);
		}			
		
		if (updateSites.contains(url)) {
			updateSites.remove(url);
			saveUpdateSiteListOverride(updateSites);						
		} else {
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.updateSiteListDoesntContain, url);
				logger.finer(msg);
			}			
		}		
	}	
	
	/**
	 * Saves update site list information into the rcp install properties.
	 * @param updateSites list of update sites to save.
	 */
	private void saveUpdateSiteListOverride(List updateSites) {
		StringBuffer sb = new StringBuffer();
		Iterator it = updateSites.iterator();
		while (it.hasNext()) {
			String site = (String) it.next();
			sb.append(site);
			if (it.hasNext()) {
				sb.append("|"); //$NON-NLS-1$
			}
		}
		
		String updateSiteList = sb.toString();
		if (logger.isLoggable(Level.FINER)) {
			String msg = NLS.bind(LogMessages.updatingUpdateSiteList, updateSiteList);
			logger.finer(msg);
		}
		
		// set property in the rcp install properties
		try {
			Properties rcpInstallProps = UpdateUtils.getRcpInstallProps();
			if (updateSiteList.length() > 0) {
				rcpInstallProps.setProperty("-D" + UPDATE_SITE_LIST_OVERRIDE, updateSiteList); //$NON-NLS-1$
			} else {
				rcpInstallProps.remove("-D" + UPDATE_SITE_LIST_OVERRIDE); //$NON-NLS-1$
			}
			UpdateUtils.saveRcpInstallProps(rcpInstallProps);
		} catch (IOException e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.exUpdatingRcpInstallProps, e);
			}			
		}
	}
	
	/**
	 * Parses a list of update sites.
	 * @param val string representation of array (delimited by pipe (|) characters.
	 * @return list of update site strings.
	 */
	private List getUpdateSiteList(String val) {
		ArrayList sites = new ArrayList();
		if (val != null) {
			StringTokenizer tokenizer = new StringTokenizer(val, "|"); //$NON-NLS-1$
			while(tokenizer.hasMoreTokens()) {
				sites.add(tokenizer.nextToken());
			}
			return sites;
		}
		return sites;
	}
	
	/**
	 * Determines whether the manifest update is valid for install.
	 * @param update ManifestUpdate.
	 * @return true, if manifest update is valid.
	 */
	private boolean validateManifestUpdate(ManifestUpdate update) {		
		
		if (!osMatches(update)) {
			return false;
		}

		boolean isRemoteManifestAvailable = true;
		boolean isRemoteUpdateSitePkgAvailable = true;		
		
		URL remoteManifestUrl = update.getManifestUrl();		
		if (UpdateUtils.urlExists(remoteManifestUrl, true)) {
			if (logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.remoteManUrlIsValid, remoteManifestUrl);
				logger.fine(msg);
			}
		} else {
			isRemoteManifestAvailable = false;
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.manifestUrlIsInvalid);
			}
		}
		
		UpdateSitePkg pkg = update.getUpdateSitePkg();
		if (pkg != null) {
			if (pkg.getUrl() != null) {
				if (UpdateUtils.urlExists(pkg.getUrl(), false)) {
					if (logger.isLoggable(Level.FINE)) {
						String msg = NLS.bind(LogMessages.remoteSitePkgUrlIsValid, pkg.getUrl());
						logger.fine(msg);
					}					
				} else {
					isRemoteUpdateSitePkgAvailable = false;
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.cannotOpenRemoteUpdateSitePkg);
					}
				}
			}
		}		
		
		boolean coreBundleVersionMatches = coreBundleVersionMatches(update);
		if (coreBundleVersionMatches &&
			isRemoteManifestAvailable &&
			isRemoteUpdateSitePkgAvailable) {
			return true;
		}				
		return false;
	}
	
	/**
	 * Determines whether the os specified in the manifest update matches running os.
	 * @param update ManifestUpdate.
	 * @return true, if os exists.
	 */
	private boolean osMatches(ManifestUpdate update) {
		boolean osMatches = false;
		List targetOpSystems = update.getTargetOpSystems(true);
		
		Iterator it = targetOpSystems.iterator();
		while (it.hasNext()) {
			String targetOp = (String) it.next();		
			if (this.osMatches(targetOp)) {
				osMatches = true;
				break;
			}		
		}
		
		if (!osMatches) {	
			if (logger.isLoggable(Level.FINE)) {
				String osName = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
				String msg = NLS.bind(LogMessages.opSysDoesNotMatch, new String[] {osName, update.getOs()});
				logger.fine(msg);
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				String osName = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
				String msg = NLS.bind(LogMessages.opSysMatches, new String[] {osName, update.getOs()});
				logger.fine(msg);
			}
		}
		
		return osMatches;
	}
	
	/**
	 * Determines whether the os specified in the manifest update matches running os.
	 * @param targetOp the name of the target operating system.
	 * @return true, if os exists.
	 */
	private boolean osMatches(String targetOp) {
		boolean matches = false;
		String osName = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		if (osName.indexOf(targetOp) == 0) {
			matches = true;
		}	
		return matches;
	}
	
	/**
	 * Determines whether core bundle version matches version
	 * specified in the manifest update.
	 * @param update ManifestUpdate.
	 * @return true, if core bundle version matches.
	 */
	private boolean coreBundleVersionMatches(ManifestUpdate update) {

		boolean coreBundleVersionMatches = true;
		
		String coreBundleVersion = update.getCoreBundleVersion();
		if (coreBundleVersion != null && coreBundleVersion.length() > 0) {
			Bundle bundle = Platform.getBundle("com.ibm.collaboration.realtime.core"); //$NON-NLS-1$
			String coreVersion = bundle.getHeaders().get("Bundle-Version"); //$NON-NLS-1$
			
			// need to normalize core bundle version
			PluginVersionIdentifier tempId = new PluginVersionIdentifier(coreVersion);
			PluginVersionIdentifier actualVersion = new PluginVersionIdentifier(tempId.getMajorComponent(), 
																				tempId.getMinorComponent(), 
																				tempId.getServiceComponent());						
			PluginVersionIdentifier targetVersion = new PluginVersionIdentifier(coreBundleVersion);
			
			String matchRule = update.getMatchRule();
			if (matchRule == null || matchRule.length() == 0) {
				matchRule = "perfect"; //$NON-NLS-1$ 
			}
			
			// 1: perfect match rule
			int rule = 1;
			try {	
				rule = UpdateManagerUtils.getMatchingRule(matchRule);
			} catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.invalidMatchRule, matchRule);
					logger.fine(msg);
				}
				return false;
			}
			
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.coreBundleVersionInfo, 
										new Object[] {targetVersion, 
															actualVersion, 
															matchRule});				
				logger.finer(msg);
			}
			
			coreBundleVersionMatches = coreBundleVersionMatches(rule, actualVersion, targetVersion);
			if (coreBundleVersionMatches) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(LogMessages.coreBundleVersionMatches);
				}				
			} else if (logger.isLoggable(Level.FINER)) {
				logger.finer(LogMessages.coreBundleVersionDoesntMatch);
			}
		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(LogMessages.coreBundleVersionNotSpecified);
			}			
		}
		
		return coreBundleVersionMatches;
	}
	
	/**
	 * Checks whether two version identifiers (actualVersion & targetVersion) match based on the provided rule.
	 * @param rule matching rule.
	 * @param actualVersion the version that should match the targetVersion.
	 * @param targetVersion the version against which the actualVersion is compared.
	 * @return true, if actual and target version match.
	 */
	private boolean coreBundleVersionMatches(int rule, PluginVersionIdentifier actualVersion, PluginVersionIdentifier targetVersion) {
		boolean matches = false;
		
		switch (rule) {
			case 1 : // perfect
				matches = actualVersion.isPerfect(targetVersion);
				break;
			case 2 : // equivalent
				matches = actualVersion.isEquivalentTo(targetVersion);
				break;
			case 3 : // compatible
				matches = actualVersion.isCompatibleWith(targetVersion);
				break;
			case 4 : // greater or equal
				matches = actualVersion.isGreaterOrEqualTo(targetVersion);			
				break;
			default:
				break;
		}
		
		return matches;
	}
	
	/**
	 * Merge remote manifest into the local manifest.
	 * @param update ManifestUpdate.
	 * @throws IOException when I/O exception occurs.
	 * @throws CoreException when core exception occurs.		 
	 */
	private void mergeManifest(ManifestUpdate update) throws IOException, CoreException {		
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		URL remoteManifestUrl = update.getManifestUrl();
		try {
			in = new BufferedInputStream(remoteManifestUrl.openStream());
			if (logger.isLoggable(Level.FINER)) {
				String msg = NLS.bind(LogMessages.loadedRemoteManUpdate, remoteManifestUrl);
				logger.finer(msg);
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.exLoadingManifest, remoteManifestUrl.toExternalForm());
				logger.log(Level.FINE, msg);				
			}			
			throw new IOException(e.toString());
		}
		
		File rcpDeployDir = OSUtils.getRcpDeployDir();
		File temp = new File(rcpDeployDir, "install.update.temp.xml"); //$NON-NLS-1$
        if (temp.exists()) {
        	temp.delete();
        }
        
        try {
			out = new BufferedOutputStream(new FileOutputStream(temp));
	        FileUtils.copy(in, out);
	        
	        out.close();
	        in.close();
	        
			File currManifest = getInstallManifest();
			if (currManifest.exists()) {
		        URL currentManifestURL = currManifest.toURL();
		        URL newManifestUrl = temp.toURL();
				backupInstallXml(currManifest);
				
				if (logger.isLoggable(Level.FINER)) {
					String msg = NLS.bind(LogMessages.mergingRemoteManUpdate, update);				
					logger.finer(msg);
				}
				ProvisioningManifestUtils.merge(currentManifestURL, newManifestUrl, currentManifestURL);
				updateRcpLauncherProperties();
				mergePerformed = true;
			}
        } finally {
 			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
	        if (temp.exists()) {
	        	temp.delete();
	        }
        }
	}
	
	/**
	 * Gets install.xml file.
	 * @return File obj referencing the install manifest file.
	 */
	public File getInstallManifest() {
		File manifest = null;
		
		File rcpDeployDir = OSUtils.getRcpDeployDir(); 
		if (rcpDeployDir != null && rcpDeployDir.exists()) {
			manifest = new File(rcpDeployDir, PROVISIONING_MANIFEST);
		}		
		return manifest;
	}
	
	/**
	 * Back up provisioning manifest.
	 * @param installXml the current install.xml manifest file.
	 * @throws IOException when an I/O exception occurs.
	 */
	private void backupInstallXml(File installXml) throws IOException {
	    Properties props = OSUtils.getRcpLauncherProps();
	    String currManVersion = props.getProperty("provisioning.manifest.version"); //$NON-NLS-1$
	    
	    File backup = new File(installXml.getParentFile(), "install." + currManVersion + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
	    backup.createNewFile();
	    FileUtils.copy(installXml, backup);
	}
	
	/**
	 * Updates the rcp provisioning manifest version property.
	 * @throws IOException when an I/O exception occurs.
	 */
	private void updateRcpLauncherProperties() throws IOException {
	    Properties props = OSUtils.getRcpLauncherProps();
	    props.setProperty("provisioning.manifest.version", getNewManifestVersion()); //$NON-NLS-1$
	    File propsFile = OSUtils.getRcpLauncherPropsFile();
	    UpdateUtils.updatePropertiesFile(propsFile, props, true);
	}
	
	/**
	 * Gets the new manifest version.
	 * @return the new manifest version.
	 */
	private String getNewManifestVersion() {
		if (newManifestVersion == null) {
			newManifestVersion = System.currentTimeMillis() + ""; //$NON-NLS-1$
		}
		return newManifestVersion;
	}
	
	/**
	 * Loads manifest updates given an input stream.
	 * @param inputStream InputStream
	 * @return List of ManifestUpdates
	 * @throws IOException when an I/O exception occurs.
	 */
	private List loadManifestUpdates(InputStream inputStream) throws IOException {
        InputSource inputSrc = getInputSource(inputStream);
		ManifestUpdatesParser parser = new ManifestUpdatesParser();
		parser.parse(inputSrc);
		return parser.getManifestUpdates();
	}
	
	/**
	 * Converts input stream into input source.
	 * @param inputStream InputStream
	 * @return InputSource
	 * @throws IOException when an I/O exception occurs.
	 */
	private InputSource getInputSource(InputStream inputStream) throws IOException {
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF8"); //$NON-NLS-1$
        return new InputSource(reader);
	}
	
	/**
	 * Parses the update site url from the manifest url.  For example, this
	 * method returns http://updates.example/install/ given an input url of
	 * http://updates.example/install/manifest-updates/install-1.xml
	 * @param manifestUpdatesUrl the manifest update url.
	 * @return update site url.
	 */
	private String getUpdateSiteUrl(String manifestUpdatesUrl) {
		int pos = manifestUpdatesUrl.lastIndexOf('/');
		return manifestUpdatesUrl.substring(0, pos + 1);
	}

	/**
	 * Gets the local storage file.
	 * @return local storage file.
	 * @throws IOException
	 */
	protected File getLocalStorageFile() throws IOException {
		File rcpDeployDir = OSUtils.getRcpDeployDir();
		if (!rcpDeployDir.exists()) {
			rcpDeployDir.mkdirs();
		}
		File configFile = new File(rcpDeployDir, MANIFEST_UPDATES);
		if (!configFile.exists()) {
			configFile.createNewFile();
		}
		return configFile;
	}
	
	/**
	 * Saves list of updates into local file.
	 */
	private void saveLocalUpdates() {
		if (localUpdates == null) {
			return;
		}

		try {
			File updatesFile = getLocalStorageFile();
			if (logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.savingManUpdates, updatesFile.getAbsolutePath());		
				logger.log(Level.FINE, msg);
			}

			FileOutputStream outputStream = new FileOutputStream(updatesFile);		

			try {
				ManifestUpdatesWriter.getInstance().writeManifestUpdates(localUpdates, 2, outputStream);
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) {
				String msg = NLS.bind(LogMessages.exSavingLocalManUpdates, MANIFEST_UPDATES);			
				logger.log(Level.WARNING, msg, e);
			}			
		}		
	}
}
