/*
 * Manages software features for one local installation against a set of remote update sites,
 * exposed through one eagerly built shared instance. Remote sites come from an update-manager keys
 * file, a dynamic site loader and plugin preferences. They are loaded lazily by getAllFeatures
 * through checkForRemoteSite. The features they offer are cached in allFeatures, and the new,
 * unique-new and update lists are derived from it by filtering against the local site. Adding or
 * removing a site clears every feature cache, and a preference change drops all sites so the next
 * feature query reloads them. Install and uninstall calls go to the local site, while the
 * dependency methods resolve required references into installed or remote features and record what
 * they find on each reference.
 */
package com.ibm.esupport.client.update.core;

import com.ibm.esupport.client.update.core.dynamic.DynamicSiteLoader;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.updateSite.UpdateSiteData;
import com.ibm.esupport.update.client.core.nls.Messages;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * The shared instance is created when the class loads. Its constructor catches initialisation
 * failures and logs them, so getInstance never throws; callers can still receive an instance whose
 * local site is null.
 */
public class ISAUpdateManager implements IISAUpdateManager, ISAUpdateConstants {
	private static final Logger logger = ISAUpdateManagerLogger.logger;

	/**
	 * Built eagerly, so the preference listener is registered and local-site setup is attempted
	 * before the first caller gets the instance.
	 */
	private static ISAUpdateManager instance = new ISAUpdateManager();

	/**
	 * Set only after the local site is built, so initISAUpdateManager can be called again after a
	 * failure to retry.
	 */
	private boolean init;
	/**
	 * With useUpdateSitePreferences, this chooses which sources checkForRemoteSite reads.
	 * retrieveRemoteSitePreferences sets both from preferences, and resetPreferences restores the
	 * defaults: manifest on, preferences off.
	 */
	private boolean useUpdateSitesInManifest;
	private boolean useUpdateSitePreferences;
	/**
	 * The site URL built from the "prot" and "remoteLocation" preferences. It is null whenever
	 * those values are empty, malformed or use an unsupported protocol.
	 */
	private URL prefsURL = null;
	/**
	 * Becomes true once a remote site has been added. checkForRemoteSite recomputes it from the
	 * site count. getNewOnlyFeatures passes it as the refresh flag, and getUpdatesFeatures passes
	 * it as the timestamp flag.
	 */
	private boolean remoteSiteInitialiazed = false;

	private IISALocalSite localSite = null;

	/**
	 * Holds each loaded remote site. addRemoteSite uses equals to keep out duplicates, and
	 * getRemoteSites and the lookups read it in insertion order.
	 */
	private Vector<IISARemoteSite> remoteSites = null;

	/**
	 * Cache of every feature offered by the loaded sites. The new, unique-new and update lists are
	 * computed from it, and all four are emptied together whenever the site list changes.
	 */
	private ISAUniqueIDHashSet allFeatures = new ISAUniqueIDHashSet();
	/**
	 * Each derived list is built only while it is empty, so it is stale until clearFeatureCaches
	 * or resetRemoteSites empties it.
	 */
	private Vector<IISAFeature> updateFeatures = new Vector<IISAFeature>();
	private Vector<IISAFeature> newFeatures = new Vector<IISAFeature>();
	private Vector<IISAFeature> uniqueNewFeatures = new Vector<IISAFeature>();

	/**
	 * Makes retrieveRemoteSitePreferences read preferences only once until resetPreferences sets
	 * it again.
	 */
	private boolean readPreferences = false;

	private ISAUpdateManager() {
		this.remoteSites = new Vector<IISARemoteSite>();
		this.init = false;
		this.useUpdateSitesInManifest = true;
		this.useUpdateSitePreferences = false;
		// Ensures the first checkForRemoteSite reads the preferences.
		readPreferences = true;

		try {
			// init has just been set to false, so this check always passes here.
			if (!this.init) {
				initISAUpdateManager();
			}

			// Pick up preference changes of this plugin.
			UpdateCorePlugin.getDefault().getPluginPreferences().addPropertyChangeListener(new Preferences.IPropertyChangeListener() {
				public void propertyChange(Preferences.PropertyChangeEvent event) {
					resetPreferences();
				}
			});
		} catch (ISAUpdateManagerException e) {
			// A construction failure is logged, not thrown, so getInstance still returns the
			// instance with init left false.
			this.init = false;
			String className = ISAUpdateManager.class.getName();
			String message = NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[] { className });
			logger.warning(message + e.getExceptionMessage());
		}
	}

	public static ISAUpdateManager getInstance() {
		return ISAUpdateManager.instance;
	}

	public void initISAUpdateManager() throws ISAUpdateManagerException {
		// Returns at once when already initialised, so calls made during setup cannot build a
		// second local site.
		if (this.init) {
			// Already been initialised, also, protect against recursive calls.
		} else {
			try {
				initISALocalSites();
				// Set only after the local site was built, so a failure leaves init false for a
				// later retry.
				this.init = true;
				String className = ISAUpdateManager.class.getName();
				String message = NLS.bind(Messages.ISA_UM_INITIALIZED_SUCCESS, new Object[] { className });
				logger.info(message);
			} catch (ISAUpdateManagerException e) {
				this.init = false;
				String className = ISAUpdateManager.class.getName();
				String message = NLS.bind(Messages.ISA_UM_INITIALIZED_FAILURE, new Object[] { className });
				logger.warning(message + e.getExceptionMessage());
				// The failure is logged and then rethrown, so explicit callers see it, while the
				// constructor swallows it.
				throw e;
			}
		}
	}

	private void initISALocalSites() throws ISAUpdateManagerException {
		// Replaces any earlier local site. Every install, uninstall and local lookup goes through
		// this object.
		this.localSite = new ISALocalSite();
	}

	public IISALocalSite getLocalSite() {
		return this.localSite;
	}

	public IISARemoteSite[] getRemoteSites() {
		// The array is typed as ISARemoteSite, so every element must be that class or toArray
		// throws ArrayStoreException.
		return (IISARemoteSite[]) this.remoteSites.toArray(new ISARemoteSite[this.remoteSites.size()]);
	}

	/**
	 * The task is 400 units: 100 go to loading sites and 300/(1+n) go to each of the n sites. With
	 * 2 sites each gets 300/3 = 100, so 300 units are reported before done() closes the task.
	 */
	public IISAFeature[] getAllFeatures(boolean refreshList, boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(UIStrings.FindNewAddOns, 400);

		// A false refreshList empties the cache so it is rebuilt below. A true one reuses a
		// non-empty cache and returns it unchanged.
		if (!refreshList) {
			this.allFeatures.clear();
		}

		// Sites are loaded and queried only when the cache is empty, either after the clear above
		// or when no site has supplied a feature yet.
		if (this.allFeatures.size() == 0) {
			// Loads the remote sites if none are loaded yet, and throws if no usable site can be
			// found.
			checkForRemoteSite(new SubProgressMonitor(monitor, 100));
			int arraySize = 1 + this.remoteSites.size();
			for (int index = 0; index < this.remoteSites.size(); index++) {
				// Each site receives the caller's refreshList and resolvePGW flags. The cast
				// requires every stored site to be an ISARemoteSite.
				IISAFeature[] sitesFeatures = ((ISARemoteSite) this.remoteSites.get(index)).getAvailableFeatures(refreshList, resolvePGW, new SubProgressMonitor(monitor, 300 / arraySize));
				for (int myIndex = 0; myIndex < sitesFeatures.length; myIndex++) {
					// allFeatures is an ISAUniqueIDHashSet, so a feature offered by several sites
					// may be stored once.
					this.allFeatures.add(sitesFeatures[myIndex]);
				}
			}
		}
		monitor.done();
		return (IISAFeature[]) this.allFeatures.toArray(new ISAFeature[this.allFeatures.size()]);
	}

	/**
	 * This is the same as getAllFeatures, except that it filters against the Installed Features.
	 * So, if one of the new Features, is already installed, then it won't be added to the new
	 * features vector, returned.
	 * 
	 */

	public IISAFeature[] getNewFeatures(boolean refreshList, boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		// The monitor is replaced here and also inside getAllFeatures, so null is accepted.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		// newFeatures is also filled by getNewOnlyFeatures. Whichever of the two runs first while
		// it is empty decides its contents until the caches are cleared.
		if (this.newFeatures.size() == 0) {
			IISAFeature[] myAllFeatures = getAllFeatures(refreshList, resolvePGW, monitor);
			for (int index = 0; index < myAllFeatures.length; index++) {
				IISAFeature myFeature = myAllFeatures[index];
				// Each candidate is checked against the local site. A failure from the local site
				// propagates out and leaves the list partly filled.
				boolean isInstalled = featureIsInstalled(myFeature, monitor);
				if (!isInstalled) {
					this.newFeatures.add(myFeature);
				}
			}
		}
		return (IISAFeature[]) this.newFeatures.toArray(new ISAFeature[this.newFeatures.size()]);
	}

	/**
	 * Copies the features of the already-loaded sites into newFeatures without calling
	 * checkForRemoteSite and without removing installed features. With no sites loaded, the result
	 * is empty.
	 */
	public IISAFeature[] getNewOnlyFeatures(boolean refreshList, boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		if (this.newFeatures.size() == 0) {
			for (int index = 0; index < this.remoteSites.size(); index++) {
				// remoteSiteInitialiazed is passed as the refresh flag, so once a site has been
				// added the sites are asked to reuse what they hold.
				IISAFeature[] sitesFeatures = ((ISARemoteSite) this.remoteSites.get(index)).getAvailableFeatures(this.remoteSiteInitialiazed, resolvePGW, monitor);
				for (int myIndex = 0; myIndex < sitesFeatures.length; myIndex++) {
					this.newFeatures.add(sitesFeatures[myIndex]);
				}
			}
		}
		return (IISAFeature[]) this.newFeatures.toArray(new ISAFeature[this.newFeatures.size()]);
	}

	/**
	 * 
	 * @param isaFeature
	 * @param monitor
	 * @return boolean
	 * @throws ISAUpdateManagerException
	 */
	private boolean featureIsInstalled(IISAFeature isaFeature, IProgressMonitor monitor) throws ISAUpdateManagerException {
		int test = 0;

		// The local site decides what counts as installed. This method only adds a fine-level log
		// line for features that are missing.
		boolean installed = this.localSite.featureIsInstalled(isaFeature, monitor);

		if (!installed) {
			logger.fine("feature " + isaFeature.getIdAndVersionAsString() + " is not installed");
		}
		return installed;
	}

	/**
	 * Private
	 * 
	 * 
	 * @param isaFeature
	 * @param monitor
	 * @return
	 */
	private boolean featureIsUpdate(IISAFeature isaFeature, IProgressMonitor monitor) throws ISAUpdateManagerException {
		int test = 0;

		// The local site decides whether the remote feature is a newer version of something
		// installed.
		boolean installed = this.localSite.featureIsUpdate(isaFeature, monitor);

		if (!installed) {
			logger.fine("feature " + isaFeature.getIdAndVersionAsString() + " is not update");
		}
		return installed;
	}

	/**
	 * The monitor is passed on as given; getAllFeatures replaces a null one, and the update list
	 * is filled only while it is empty.
	 */
	public IISAFeature[] getUpdatesFeatures(boolean refreshList, boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		if (this.updateFeatures.size() == 0) {
			this.getUniqueInstalledFeaturesWithoutHiddenFeatures(this.remoteSiteInitialiazed, monitor);
			IISAFeature[] myAllFeatures = getAllFeatures(refreshList, resolvePGW, monitor);
			for (int index = 0; index < myAllFeatures.length; index++) {
				IISAFeature myFeature = myAllFeatures[index];
				// Only features the local site reports as updates are kept, in the order
				// getAllFeatures returns them.
				boolean isUpdate = featureIsUpdate(myFeature, monitor);
				if (isUpdate) {
					this.updateFeatures.add(myFeature);
				}
			}
		}
		return (IISAFeature[]) this.updateFeatures.toArray(new ISAFeature[this.updateFeatures.size()]);
	}

	public IISAFeature[] getInstalledFeatures(boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.getInstalledFeatures(resolvePGW, monitor);
	}

	public IISAFeature[] getInstalledFeaturesWithoutHiddenFeatures(boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.getInstalledFeaturesWithoutHiddenFeatures(resolvePGW, monitor);
	}

	/**
	 * Install the Features in the List
	 * 
	 * @param features
	 * @param monitor
	 * @return ISAFeatureStatus
	 * @throws ISAUpdateManagerException
	 */

	public ISAFeatureStatus installFeatures(IISAFeature[] features, IProgressMonitor monitor) throws ISAUpdateManagerException {
		// The whole array goes to the local site in one call, with no logging or progress set up
		// here.
		return this.localSite.installFeatures(features, monitor);
	}

	/**
	 * The task is 10 units: 9 go to the local site's install and the last is reported after the
	 * outcome has been logged.
	 */
	public ISAFeatureStatus installFeature(IISAFeature feature, IProgressMonitor monitor) throws ISAUpdateManagerException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		String featurename = feature.getName();
		String installLabel = NLS.bind(UIStrings.ISAConfiguredSite_installing_features, new Object[] { featurename });
		logger.info(installLabel);

		int installation_work = 10;

		monitor.beginTask(installLabel, installation_work);
		ISAFeatureStatus status = this.localSite.installFeature(feature, new SubProgressMonitor(monitor, installation_work - 1));
		// A failed install is logged with the names from the status, not thrown; callers must
		// check the returned status.
		if (!status.isOK()) {
			logger.warning(NLS.bind(Messages.ISA_INSTALL_FEATURE_FAILED, new Object[] { status.getFailedFeaturesAsString() }));
		} else {
			logger.info(NLS.bind(Messages.ISA_INSTALL_FEATURE_SUCCESSFUL, new Object[] { featurename }));
		}
		monitor.worked(1);
		monitor.done();
		return status;
	}

	public ISAFeatureStatus uninstallFeatures(IISAFeature[] features, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.uninstallFeatures(features, monitor);

	}

	/**
	 * Mirrors installFeature with the same 9 + 1 progress split. The local site removes every
	 * installed version of the feature, not just the given one.
	 */
	public ISAFeatureStatus uninstallFeature(IISAFeature feature, IProgressMonitor monitor) throws ISAUpdateManagerException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		String featurename = feature.getName();
		String installLabel = NLS.bind(UIStrings.ISA_UM_UNINSTALLING_FEATURE, new Object[] { featurename });

		logger.info(installLabel);

		int uninstallation_work = 10;

		monitor.beginTask(installLabel, uninstallation_work);
		// Every version sharing the feature's identity is removed.
		ISAFeatureStatus status = this.localSite.uninstallFeatureAndAllVersions(feature, new SubProgressMonitor(monitor, uninstallation_work - 1));

		if (!status.isOK()) {
			logger.warning(NLS.bind(Messages.ISA_UNINSTALL_FEATURE_FAILED, new Object[] { featurename }));
		} else {
			logger.warning(NLS.bind(Messages.ISA_UNINSTALL_FEATURE_SUCCESSFUL, new Object[] { featurename }));
		}
		monitor.worked(1);
		monitor.done();
		return status;
	}

	/**
	 * 
	 * @param dependentModel
	 * @return the shared license of a dependent by looking in the manifest's requireds for this
	 *         particular feature.
	 * 
	 */
	public String getLicenseOfShared(BaseFeatureModel dependentModel) {
		// Returns "" when the feature cannot be found or has no shared remote requirement.
		// Otherwise each found license is appended after a blank line; for two such requirements
		// with licenses L1 and L2 the result is "\n\nL1\n\nL2".
		String license = "";

		// Loop over all of this dependent's requires to find the shared ones
		IISAFeature feature = findFeature(dependentModel, null);
		if (feature != null) {
			ISARequiredReference[] requireds = feature.getRequired();

			for (int i = 0; i < requireds.length; i++) {
				// Only requirements marked as existing, shared and remote contribute. Flags must
				// already be set, as getAllDependents does.
				if (requireds[i].exists() && requireds[i].isShared() && requireds[i].isRemote()) {
					IISAFeature dependentFeature = findISARemoteFeatureFromRequired(requireds[i]);
					// If the findISARemoteFeatureFromRequired() doesn't return a
					// feature, we likely have a problem.
					if (dependentFeature == null) {
						// An unresolved requirement is skipped with a fine log line, so the text
						// can lack licenses without any error being raised.
						logger.fine(" Unable to find dependent " + requireds[i].getId() + " on the remote site. ");
					} else {
						license = license + "\n\n";
						license = license + dependentFeature.getLicense();
					}
				}
			}
		}

		return license;
	}

	/*
	 * Updaters, like UpdateModel should call this to reset their caches.
	 */
	protected void resetPreferences() {
		// Drops every remote site and feature cache first, so the next getAllFeatures reloads
		// sites under the restored defaults.
		resetRemoteSites();
		this.useUpdateSitesInManifest = true;
		this.useUpdateSitePreferences = false;
		// Makes the next site load reread the preferences.
		readPreferences = true;
		// Tells the shared update model to rebuild its own caches from the reset manager.
		UpdateModel.getInstance().resetUpdateModel();
	}

	/**
	 * Reads the remote site settings from the plugin preferences.
	 */
	private void retrieveRemoteSitePreferences() {
		// Only read once until the preferences are reset.
		if (!readPreferences) {
			return;
		} else {
			// Cleared before reading, so this runs once per reset even if a step below fails.
			readPreferences = false;
		}

		Preferences ps = UpdateCorePlugin.getDefault().getPluginPreferences();
		boolean enabledByPrefs = ps.getBoolean("remoteSiteEnabled");
		// Only the exact string "true" enables remote-only mode; any other value, including
		// "TRUE", means both sources.
		boolean onlyUseRemoteSitesInPreference = (ps.getString("useRemoteOnly").equals("true")) ? true : false;

		// If remote sites aren't enabled, fall back to the defaults.
		if (enabledByPrefs == false) {
			this.useUpdateSitesInManifest = true;
			this.useUpdateSitePreferences = false;
		} else // Remote sites are enabled, see what location of sites to use.
		{
			if (onlyUseRemoteSitesInPreference) {
				this.useUpdateSitesInManifest = false;
				this.useUpdateSitePreferences = true;
			} else {
				this.useUpdateSitesInManifest = true;
				this.useUpdateSitePreferences = true;
			}
		}

		if (this.useUpdateSitePreferences) {
			// Both values are trimmed, so values of only spaces are treated as empty below.
			String protocol = ps.getString("prot").trim();
			String location = ps.getString("remoteLocation").trim();

			if (protocol == null || location == null) {
				String message = Messages.ISA_PREF_INVALID_PROTOCOL_LOCATION_NULL;
				ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message);
				logger.warning(status.getDetailedMessage());
				this.prefsURL = null;
			} else {
				// An empty protocol or location leaves prefsURL null, after logging a warning.
				if (protocol.equals("") || location.equals("")) {
					String message = Messages.ISA_PREF_INVALID_PROTOCOL_EMPTY;
					ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message);
					logger.warning(status.getDetailedMessage());
					this.prefsURL = null;
				} else {
					try {

						// Only the literal lowercase protocols "http", "https" and "file" are
						// accepted here.
						if (protocol.equals("http") || protocol.equals("https")) {
							if (location.toLowerCase().startsWith("http") || location.toLowerCase().startsWith("https")) {
								this.prefsURL = new URL(location);
							} else {
								this.prefsURL = new URL(protocol + "://" + location);

							}

						} else if (protocol.equals("file")) {
							// A file location is turned into a URL through File.toURL, so a
							// relative path is resolved against the working directory.
							File file = new File(location);
							this.prefsURL = file.toURL();
						} else { // Invalid protocol
							// Any other protocol leaves prefsURL null and is logged at info level
							// only.
							String message = UIStrings.ISA_PREF_INVALID_URL_NULL;
							ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(5, 4, message);
							logger.info(status.getDetailedMessage());
							this.prefsURL = null;
						}
					} catch (MalformedURLException e) {
						String message = NLS.bind(Messages.ISA_PREF_INVALID_UPDATE_SITE, new Object[] { location });
						ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message + " " + e.getMessage());
						logger.warning(status.getDetailedMessage());
						this.prefsURL = null;
					}

				}

			}

		}

	}

	/**
	 * Loads the remote sites from the update manager keys, the dynamic sites and the
	 * preferences, unless remote sites are already loaded.
	 * 
	 * @param monitor
	 * @throws ISAUpdateManagerException
	 */

	private void checkForRemoteSite(IProgressMonitor monitor) throws ISAUpdateManagerException {
		// Records whether any source yields a usable site. Only when none does is the collected
		// error status thrown.
		boolean useDefaultSite = false;
		// Sites already loaded means nothing is reloaded; only an empty list triggers loading.
		this.remoteSiteInitialiazed = this.remoteSites.size() > 0;

		if (this.remoteSiteInitialiazed) {
			return;
		}

		// The task is 10 units: 1 after the keys file is read, a share per site, and 1 for the
		// preference site.
		monitor.beginTask(UIStrings.ISA_REMOTE_SITE_LOCATING, 10);

		// Must run before the source flags are read, because it may change them and prefsURL.
		retrieveRemoteSitePreferences();

		ISAUpdateManagerStatus groupStatus = new ISAUpdateManagerStatus();

		if (this.useUpdateSitesInManifest) {

			File keyFile = null;

			// Locate the update manager keys file.
			try {
				// FileLocator.toFileURL turns the plugin location into a file URL, extracting it
				// first if needed.
				String fileloc = FileLocator.toFileURL(UpdateCorePlugin.getUpdateManagerKeysLocation()).getPath();

				// On Windows the URL path looks like "/C:/dir/file", so the leading slash is
				// dropped to get a usable file path.
				if (ISAUpdateManagerUtil.getOS().startsWith("win") && fileloc.startsWith("/")) {
					fileloc = fileloc.substring(1);
				}

				keyFile = new File(fileloc);

			} catch (ISAUpdateManagerException e) {
				throw e;
			} catch (IOException e) {
				// An I/O failure while locating the keys file stops the whole load, unlike a
				// single site failing below.
				throw new ISAUpdateManagerException(2, UIStrings.ISARemoteConnection_IOExceptionMessage, 1, e);
			}

			UpdateSiteData data = new UpdateSiteData();
			data.loadExistingInstance(keyFile);
			monitor.worked(1);

			List dynamicSites = DynamicSiteLoader.loadDynamicUpdateSites();

			int listSize = dynamicSites.size();
			int totalSites = data.numberOfChildren();
			// Counts every site that will be tried: the manifest entries, the dynamic sites and
			// one preference site if enabled.
			totalSites = totalSites + (this.useUpdateSitePreferences ? 1 : 0) + listSize;

			// Integer division: 3 sites give 8/3 + 1 = 3 units each, and 10 sites give 0 + 1 = 1
			// each.
			int sitework = 8 / totalSites + 1;

			for (int index = 0; index < data.numberOfChildren(); index++) {
				ISARemoteSite remoteSite = new ISARemoteSite(data.getUpdateSites().getUpdateSite(index));
				try {
					// A site that fails to initialise is skipped, and its child statuses are saved
					// for the final error report.
					remoteSite.initRemoteSite(new SubProgressMonitor(monitor, sitework));
					addRemoteSite(remoteSite);
					// Set after any site initialises, even if addRemoteSite then drops it as a
					// duplicate or invalid.
					useDefaultSite = true;
					if (!this.remoteSiteInitialiazed) {
						this.remoteSiteInitialiazed = true;
					}
				} catch (ISAUpdateManagerException e) {
					IStatus[] children = e.getStatusChildren();
					for (int myIndex = 0; myIndex < children.length; myIndex++) {
						groupStatus.add(children[myIndex]);
					}
				}
			}

			// The dynamic sites are tried once, after the manifest entries. addRemoteSite drops
			// those already in the list.
			for (Iterator iterator = dynamicSites.iterator(); iterator.hasNext();) {
				ISARemoteSite remoteSite = (ISARemoteSite) iterator.next();
				try {
					remoteSite.initRemoteSite(new SubProgressMonitor(monitor, sitework));
					addRemoteSite(remoteSite);
					useDefaultSite = true;
					if (!this.remoteSiteInitialiazed) {
						this.remoteSiteInitialiazed = true;
					}
				} catch (ISAUpdateManagerException e) {
					IStatus[] children = e.getStatusChildren();
					for (int myIndex = 0; myIndex < children.length; myIndex++) {
						groupStatus.add(children[myIndex]);
					}
				}

			}

		}

		if (this.useUpdateSitePreferences) {
			// Uses the URL computed from preferences, which is null when those values were
			// rejected.
			ISARemoteSite remoteSite = new ISARemoteSite(this.prefsURL);
			try {
				// The preference site gets the single unit set aside for it.
				remoteSite.initRemoteSite(new SubProgressMonitor(monitor, 1));
				addRemoteSite(remoteSite);
				useDefaultSite = true;
				if (!this.remoteSiteInitialiazed) {
					this.remoteSiteInitialiazed = true;
				}
			} catch (ISAUpdateManagerException e) {
				IStatus[] children = e.getStatusChildren();
				for (int myIndex = 0; myIndex < children.length; myIndex++) {
					groupStatus.add(children[myIndex]);
				}
			}
		}

		// If we failed to find a default site and user preferences, throw an
		// exception with an error.
		if (!useDefaultSite) {
			IStatus myStatus = new Status(IStatus.ERROR, UpdateCorePlugin.getPluginId(), 0, UIStrings.ISARemoteConnection_NO_Valid_Update_Site_Found, null);
			logger.severe(myStatus.getMessage());

			ISAUpdateManagerStatus finalStatus = new ISAUpdateManagerStatus(myStatus);
			IStatus[] children = groupStatus.getChildren();
			for (int index = 0; index < children.length; index++) {
				finalStatus.add(children[index]);
			}

			throw new ISAUpdateManagerException(finalStatus);
		}

		monitor.done();
	}

	/**
	 * Null sites are logged and ignored. A site not yet valid gets one initialisation attempt,
	 * whose failure propagates. A site still invalid after that is dropped without any log entry.
	 */
	public void addRemoteSite(IISARemoteSite newRemoteSite) throws ISAUpdateManagerException {

		boolean alreadyExistsInREMOTEROSitesArray = false;
		if (newRemoteSite == null) {
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL;
			ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message);
			logger.warning(status.getDetailedMessage());
			return;
		}
		if (!newRemoteSite.isValidSite()) {
			// The attempt runs with a NullProgressMonitor, so it reports no progress to the
			// caller.
			newRemoteSite.initRemoteSite(new NullProgressMonitor());
		}
		if (newRemoteSite.isValidSite()) {

			// The scan checks every stored site with equals. Each element must be an
			// ISARemoteSite, or the cast fails.
			for (int i = 0; i < this.remoteSites.size(); i++) {
				ISARemoteSite tmpRemoteSite = (ISARemoteSite) this.remoteSites.get(i);
				if (tmpRemoteSite.equals(newRemoteSite)) {
					alreadyExistsInREMOTEROSitesArray = true;
				}
			}

			if (!alreadyExistsInREMOTEROSitesArray) {
				this.remoteSites.add(newRemoteSite);
				// A new site empties every feature cache so the next query includes its features.
				clearFeatureCaches();
				this.remoteSiteInitialiazed = true;
				logger.info(NLS.bind(Messages.ISA_REMOTE_SITE_SUCCESSFULY_ADDED, new Object[] { newRemoteSite.getSiteURL() }));
			} else {
				logger.info(NLS.bind(Messages.ISA_REMOTE_SITE_ADDITION_FAILED, new Object[] { newRemoteSite.getSiteURL() }));
			}
		} else {
			// newRemoteSite does not represent a valid site.
		}
	}

	/**
	 * A null URL is logged as a warning and ignored; otherwise this goes through the
	 * IISARemoteSite overload.
	 */
	public void addRemoteSite(URL newRemoteSiteUrl) throws ISAUpdateManagerException {
		if (newRemoteSiteUrl == null) {
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL;
			ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message);
			logger.warning(status.getDetailedMessage());
		} else {
			ISARemoteSite tmpRemoteSite = new ISARemoteSite(newRemoteSiteUrl);
			addRemoteSite(tmpRemoteSite);
		}

	}

	/**
	 * Null, empty or whitespace-only text is logged and ignored. Text that URL cannot parse is
	 * logged and thrown as an ISAUpdateManagerException.
	 */
	public void addRemoteSite(String newRemoteSiteLocation) throws ISAUpdateManagerException {
		URL newRemoteSiteUrl = null;

		if (newRemoteSiteLocation == null || newRemoteSiteLocation.trim().equals("")) {
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL_LOCATION;
			ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message);
			logger.warning(status.getDetailedMessage());
		} else {
			try {
				newRemoteSiteUrl = new URL(newRemoteSiteLocation);
				ISARemoteSite tmpRemoteSite = new ISARemoteSite(newRemoteSiteUrl);
				addRemoteSite(tmpRemoteSite);
			} catch (MalformedURLException e) {
				ISAUpdateManagerException ex = new ISAUpdateManagerException(0, Messages.ISA_REMOTE_INVALID_URL, 4, e);
				logger.warning(ex.getExceptionMessage());
				throw ex;
			}
		}

	}

	/**
	 * A null file is logged and ignored. Otherwise the site is built from the file, and any
	 * exception from adding it is rethrown unchanged.
	 */
	public void addRemoteSite(File newRemoteSiteFile) throws ISAUpdateManagerException {
		if (newRemoteSiteFile == null) {
			String message = Messages.ISA_REMOTE_INVALID_URL_NULL_LOCATION;
			ISAUpdateManagerStatus status = new ISAUpdateManagerStatus(0, 4, message);
			logger.warning(status.getDetailedMessage());
		} else {
			ISARemoteSite tmpRemoteSite = new ISARemoteSite(newRemoteSiteFile);
			try {
				addRemoteSite(tmpRemoteSite);
			} catch (ISAUpdateManagerException e) {
				throw e;
			}
		}

	}

	/**
	 * Vector.remove uses equals and removes only the first match. The caches are cleared only when
	 * something was removed.
	 */
	public void removeRemoteSite(IISARemoteSite remoteSite) {
		if ((this.remoteSites.remove(remoteSite))) {
			clearFeatureCaches();
			logger.info(NLS.bind(Messages.ISA_REMOTE_SITE_SUCCESSFULY_REMOVED, new Object[] { remoteSite.getSiteURL() }));
		} else {
			logger.info(NLS.bind(Messages.ISA_REMOTE_SITE_REMOVAL_FAILED, new Object[] { remoteSite.getSiteURL() }));
		}
	}

	/**
	 * Empties the four feature lists but, unlike resetRemoteSites, keeps the site list and
	 * remoteSiteInitialiazed.
	 */
	private void clearFeatureCaches() {
		this.allFeatures.clear();
		this.newFeatures.clear();
		this.uniqueNewFeatures.clear();
		this.updateFeatures.clear();
	}

	public void removeRemoteSite(String remoteSiteUrl) {

		boolean removed = false;
		String remoteSiteExternalForm = null;
		try {
			remoteSiteExternalForm = (new URL(remoteSiteUrl)).toExternalForm();
		} catch (MalformedURLException e) {
			ISAUpdateManagerException ex = new ISAUpdateManagerException(0, Messages.ISA_REMOTE_INVALID_URL, 4, e);
			logger.warning(ex.getExceptionMessage());
		}

		for (int i = 0; i < this.remoteSites.size(); i++) {
			ISARemoteSite tmpSite = (ISARemoteSite) this.remoteSites.get(i);

			String siteExternalForm = tmpSite.getSiteURL().toExternalForm();

			if (siteExternalForm.equals(remoteSiteExternalForm) || siteExternalForm.equals(remoteSiteExternalForm + "/") || (siteExternalForm + "/").equals(remoteSiteExternalForm)) {
				this.remoteSites.remove(i);
				// The index steps back after a removal, so the element that moved into this slot
				// is checked too.
				i--;
				removed = true;
			}
		}

		// The caches are cleared once after all matches are removed, not once per match.
		if (removed) {
			clearFeatureCaches();
			logger.info(NLS.bind(Messages.ISA_REMOTE_SITE_SUCCESSFULY_REMOVED, new Object[] { remoteSiteUrl }));
		} else {
			logger.info(NLS.bind(Messages.ISA_REMOTE_SITE_REMOVAL_FAILED, new Object[] { remoteSiteUrl }));
		}
	}

	/**
	 * Builds the identifier from id and version and searches the loaded remote sites in order.
	 */
	public IISAFeature findRemoteISAFeatureByIdAndVersion(String featureId, String featureVersion, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return findRemoteISAFeatureByVersionedIdentifier(new UMVersionIdentifier(featureId, featureVersion), monitor);
	}

	public IISAFeature[] findLocalISAFeatureById(String featureId, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.findISAFeaturesById(featureId, monitor);
	}

	public IISAFeature findLocalISAFeatureByIdAndVersion(String featureId, String featureVersion, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return findLocalISAFeature(new UMVersionIdentifier(featureId, featureVersion), monitor);
	}

	public IISAFeature findLocalISAFeature(UMVersionIdentifier versionedIdentifier, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.findISAFeatureByVersionedIdentifier(versionedIdentifier, monitor);
	}

	public IISAFeature[] getUniqueInstalledFeatures(boolean timeStamped, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.getUniqueInstalledFeatures(timeStamped, monitor);
	}

	public IISAFeature[] getUniqueInstalledFeaturesWithoutHiddenFeatures(boolean timeStamped, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.getUniqueInstalledFeaturesWithoutHiddenFeatures(timeStamped, monitor);
	}

	/**
	 * Returns the first match in site order, or null. It searches only sites already loaded and
	 * does not trigger loading.
	 */
	public IISAFeature findRemoteISAFeatureByVersionedIdentifier(UMVersionIdentifier versionedIdentifier, IProgressMonitor monitor) throws ISAUpdateManagerException {
		IISAFeature aISAFeature = null;
		for (int i = 0; i < this.remoteSites.size(); i++) {
			aISAFeature = ((ISARemoteSite) this.remoteSites.get(i)).findISAFeatureByPluginVersionID(versionedIdentifier, monitor);
			if (aISAFeature != null) {
				break;
			}
		}

		return aISAFeature;
	}

	/*
	 * findLocalISAFeature
	 */

	public IISAFeature findLocalISAFeatureByVersionedIdentifier(UMVersionIdentifier versionedIdentifier, IProgressMonitor monitor) throws ISAUpdateManagerException {
		return this.localSite.findISAFeatureByVersionedIdentifier(versionedIdentifier, monitor);
	}

	/**
	 * installSelectedFeatures: Looks through the UpdateModel and finds all the selected features.
	 * 
	 * @param monitor
	 * @return ISAFeatureStatus[] whether the features were installed as expected or not.
	 * @throws ISAUpdateManagerException
	 */
	public ISAFeatureStatus[] installSelectedFeatures(IProgressMonitor monitor) throws ISAUpdateManagerException {
		// Collects selected features and the pending requirements of the product, tools and
		// upgrade models into a set, adding a warning status for each that cannot be found. It
		// installs the set in one call and returns the collected statuses followed by the install
		// status.
		ArrayList featurestatusarray = new ArrayList();
		// A HashSet, so a feature selected directly and also required elsewhere is installed once.
		HashSet featureset = new HashSet();
		IStatus status = null;
		String error_message = null;
		UpdateModel updateModel = UpdateModel.getInstance();
		BaseFeatureModel[] featureModel = updateModel.getSelectedFeatures();

		for (int index = 0; index < featureModel.length; index++) {
			// Installed models resolve locally and the rest remotely. Lookup errors are logged
			// inside findFeature and reach this loop as null.
			IISAFeature current = findFeature(featureModel[index], monitor);
			if (current == null) {
				error_message = Messages.ISA_LOCAL_INS_NULL_FEATURE;
				// A fresh Exception is attached so the warning status carries a stack trace.
				status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, error_message, new Exception());
				logger.warning(status.getMessage());
				featurestatusarray.add(status);
			} else {
				featureset.add(current);
			}
		}

		/*
		 * Get all the requires that need to be installed.
		 */

		ISAFeatureDependent requireds[] = updateModel.getSelectedProductModel().getRequiresToBeInstalled();
		for (int index = 0; index < requireds.length; index++) {
			IISAFeature current = this.findISARemoteFeatureFromRequired((ISARequiredReference) requireds[index]);
			if (current == null) {
				error_message = Messages.ISA_LOCAL_INS_NULL_FEATURE;
				status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, error_message, new Exception());
				logger.warning(status.getMessage());
				featurestatusarray.add(status);
			} else {
				featureset.add(current);
			}
		}

		// The same resolution is repeated for the tools model and then for the upgrades model.
		requireds = updateModel.getToolsForInstalledProductModel().getRequiresToBeInstalled();
		for (int index = 0; index < requireds.length; index++) {
			IISAFeature current = this.findISARemoteFeatureFromRequired((ISARequiredReference) requireds[index]);
			if (current == null) {
				error_message = Messages.ISA_LOCAL_INS_NULL_FEATURE;
				status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, error_message, new Exception());
				logger.warning(status.getMessage());
				featurestatusarray.add(status);
			} else {
				featureset.add(current);
			}
		}

		requireds = updateModel.getUpgradesFeatureModel().getRequiresToBeInstalled();
		for (int index = 0; index < requireds.length; index++) {
			IISAFeature current = this.findISARemoteFeatureFromRequired((ISARequiredReference) requireds[index]);
			if (current == null) {
				error_message = Messages.ISA_LOCAL_INS_NULL_FEATURE;
				status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, error_message, new Exception());
				logger.warning(status.getMessage());
				featurestatusarray.add(status);
			} else {
				featureset.add(current);
			}
		}

		ISAFeatureStatus featureStatus = installFeatures((IISAFeature[]) featureset.toArray(new IISAFeature[featureset.size()]), monitor);
		// An aborted install is thrown, and the earlier warning statuses are not returned.
		if (featureStatus.aborted()) {
			throw new ISAUpdateManagerException(featureStatus);
		}
		featurestatusarray.add(featureStatus);

		return (ISAFeatureStatus[]) featurestatusarray.toArray(new ISAFeatureStatus[featurestatusarray.size()]);

	}

	/**
	 * Clears the remote sites and the cached feature lists.
	 */
	public void resetRemoteSites() {
		// Clears the site list and the caches and marks sites as unloaded, without touching the
		// preference flags.
		this.remoteSiteInitialiazed = false;
		this.remoteSites.clear();
		this.allFeatures.clear();
		this.newFeatures.clear();
		this.uniqueNewFeatures.clear();
		this.updateFeatures.clear();
	}

	/**
	 * setToDefaultRemoteSites
	 * 
	 * @throws ISAUpdateManagerException
	 * @param monitor
	 */
	public void setToDefaultRemoteSites(IProgressMonitor monitor) throws ISAUpdateManagerException {
		// Dropping the sites first forces checkForRemoteSite to reload them from the configured
		// sources.
		resetRemoteSites();
		checkForRemoteSite(new SubProgressMonitor(monitor, 100));
	}

	/**
	 * This is the same as getAllFeatures, except that it filters against the Installed Features.
	 * So, if one of the new Features, is already installed, then it won't be added to the new
	 * features vector, returned.
	 * 
	 */

	public IISAFeature[] getUniqueNewFeatures(boolean refreshList, boolean resolvePGW, IProgressMonitor monitor) throws ISAUpdateManagerException {
		// Works like getNewFeatures but fills its own cache and also skips platform features by id
		// prefix.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		if (this.uniqueNewFeatures.size() == 0) {
			IISAFeature[] myAllFeatures = getAllFeatures(refreshList, resolvePGW, monitor);
			for (int index = 0; index < myAllFeatures.length; index++) {
				IISAFeature myFeature = myAllFeatures[index];
				// Skip the platform features.
				if (!myFeature.getId().startsWith("com.ibm.esupport.feature.platform") && !myFeature.getId().startsWith("com.ibm.esupport.feature.platform.nls")) {
					boolean isInstalled = featureIsInstalled(myFeature, monitor);
					if (!isInstalled) {
						this.uniqueNewFeatures.add(myFeature);
					}
				}
			}
		}
		return (IISAFeature[]) this.uniqueNewFeatures.toArray(new ISAFeature[this.uniqueNewFeatures.size()]);
	}

	/**
	 * Lookup errors are logged as warnings and give null, so callers must handle a null result.
	 */
	public IISAFeature findFeature(BaseFeatureModel model, IProgressMonitor monitor) {
		IISAFeature foundFeature = null;
		// If it's installed, look locally, otherwise go off to the site.
		if (model.isInstalled()) {
			try {
				foundFeature = findLocalISAFeatureByVersionedIdentifier(model.getVersionId(), monitor);
			} catch (ISAUpdateManagerException e) {
				logger.warning(e.getExceptionMessage());
			}

		} else // Model Not Installed.
		{
			try {
				foundFeature = findRemoteISAFeatureByVersionedIdentifier(model.getVersionId(), monitor);
			} catch (ISAUpdateManagerException e) {
				logger.warning(e.getExceptionMessage());
			}

		}
		return foundFeature;

	}

	/**
	 * Returns 0 when no feature matches, after logging a warning.
	 */
	public long getDownloadSize(BaseFeatureModel model) {
		String message;
		IStatus status;
		IISAFeature alingedFeature = findFeature(model, null);
		if (alingedFeature != null) {
			return alingedFeature.getDownloadSize();
		} else {
			message = Messages.ISA_NULL_FEATURE_RETURNED;
			status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, message, new Exception());
			logger.warning(status.getMessage());
			return 0;
		}
	}

	/**
	 * Returns "" when no feature matches; getLicenseURL and getLicenseText follow the same
	 * pattern.
	 */
	public String getDescription(BaseFeatureModel model) {
		String message;
		IStatus status;
		IISAFeature alingedFeature = findFeature(model, null);
		if (alingedFeature != null) {
			return alingedFeature.getDescription();
		} else {
			message = Messages.ISA_NULL_FEATURE_RETURNED;
			status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, message, new Exception());
			logger.warning(status.getMessage());
			return "";
		}
	}

	public String getLicenseURL(BaseFeatureModel model) {
		String message;
		IStatus status;
		IISAFeature alingedFeature = findFeature(model, null);
		if (alingedFeature != null) {
			return alingedFeature.getLicenseAsURL();
		} else {
			message = Messages.ISA_NULL_FEATURE_RETURNED;
			status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, message, new Exception());
			logger.warning(status.getMessage());
			return "";
		}

	}

	public String getLicenseText(BaseFeatureModel model) {
		String message;
		IStatus status;
		IISAFeature alingedFeature = findFeature(model, null);
		if (alingedFeature != null) {
			return alingedFeature.getLicense();
		} else {
			message = Messages.ISA_NULL_FEATURE_RETURNED;
			status = new Status(IStatus.WARNING, UpdateCorePlugin.getPluginId(), 0, message, new Exception());
			logger.warning(status.getMessage());
			return "";
		}

	}

	public ISAUpdateManagerStatus validateRemoteSite(String protocol, String location) {
		return ISARemoteSite.validateSite(protocol, location);
	}

	public ISAUpdateManagerStatus validateRemoteSite(URL url) {
		return ISARemoteSite.validateSite(url);
	}

	public ISAUpdateManagerStatus uninstallAllFeatures() {
		return new ISAUpdateManagerStatus();
	}

	/**
	 * Builds the transitive closure of a feature's requirements over the remote features. A null
	 * feature gives an empty array. Example: A needs B and B needs C; the first pass adds C, the
	 * second finds nothing new and stops.
	 */
	public ISARequiredReference[] getAllRemoteDependantsAsRequires(IISAFeature feature, IProgressMonitor monitor) {
		HashSet requiresSet = new HashSet();

		if (feature != null) {
			ISARequiredReference requiresArray[] = feature.getRequired();
			for (int index = 0; index < requiresArray.length; index++) {
				requiresSet.add(requiresArray[index]);
			}

			// Keep resolving until no new requires are found.
			HashSet tempSet = new HashSet();
			// The loop repeats while the last pass grew the set. Because a set cannot grow past
			// the finite references, cyclic requirements also end the loop.
			while (requiresSet.size() > tempSet.size()) {
				tempSet.clear();
				// The snapshot is iterated while the real set grows, so adding references never
				// disturbs the iterator.
				tempSet.addAll(requiresSet);
				for (Iterator iterat = tempSet.iterator(); iterat.hasNext();) {
					ISARequiredReference tmp = (ISARequiredReference) iterat.next();
					// A requirement with no remote match adds nothing, but it stays in the result.
					IISAFeature dependent = findISARemoteFeatureFromRequired(tmp);

					if (dependent != null) {
						requiresArray = dependent.getRequired();
						for (int index = 0; index < requiresArray.length; index++) {
							requiresSet.add(requiresArray[index]);
						}
					}
				}
			}
		}
		return (ISARequiredReference[]) requiresSet.toArray(new ISARequiredReference[requiresSet.size()]);
	}

	/**
	 * Merges the closures of several features into one set, so a shared requirement appears once.
	 */
	public ISARequiredReference[] getAllRemoteDependantsAsRequires(IISAFeature[] featureArray, IProgressMonitor monitor) {
		HashSet requiresSet = new HashSet();
		for (int index = 0; index < featureArray.length; index++) {
			ISARequiredReference requiresArray[] = getAllRemoteDependantsAsRequires(featureArray[index], monitor);
			for (int myIndex = 0; myIndex < requiresArray.length; myIndex++) {
				requiresSet.add(requiresArray[myIndex]);
			}
		}
		return (ISARequiredReference[]) requiresSet.toArray(new ISARequiredReference[requiresSet.size()]);
	}

	/**
	 * Looks only at the feature's direct requirements and marks each one local. Found ones get
	 * their shared and eclipse flags and exists=true; missing ones get exists=false.
	 */
	public ISARequiredReference[] getAllInstalledDependents(IISAFeature feature, IProgressMonitor monitor) {
		HashSet requiresSet = new HashSet();
		if (feature != null) {
			ISARequiredReference requiresArray[] = feature.getRequired();
			for (int index = 0; index < requiresArray.length; index++) {
				ISARequiredReference myRequired = requiresArray[index];
				IISAFeature dep = findISALocalFeatureFromRequired(myRequired);
				// The location is set to local even when no installed feature matches;
				// exists=false then marks it as missing.
				myRequired.setLocation(ISAFeatureDependent.LOCATION_LOCAL);
				if (dep != null) {
					myRequired.setIsShared(dep.isShared());
					myRequired.setEclipse(dep.isEclipse());
					myRequired.setExists(true);
				} else {
					myRequired.setExists(false);
				}
				requiresSet.add(myRequired);
			}
		}

		return (ISARequiredReference[]) requiresSet.toArray(new ISARequiredReference[requiresSet.size()]);
	}

	/**
	 * Works in three stages. Direct requirements found installed are kept. The others are resolved
	 * remotely and flagged. Then the transitive remote requirements of those remote features are
	 * added, each resolved locally first and remotely second.
	 */
	public ISARequiredReference[] getAllDependents(IISAFeature feature, IProgressMonitor monitor) {

		HashSet requiresSet = new HashSet();

		ArrayList installedArrayList = new ArrayList();

		// Handle Installed
		ISARequiredReference myArray[] = getAllInstalledDependents(feature, monitor);
		for (int index = 0; index < myArray.length; index++) {
			// Only requirements marked as existing and local are kept as they are; every other one
			// is looked up on the remote sites.
			if (myArray[index].exists() && myArray[index].isLocal()) {
				requiresSet.add(myArray[index]);
			} else {
				installedArrayList.add(myArray[index]);
			}
		}

		for (int index = 0; index < installedArrayList.size(); index++) {
			ISARequiredReference myRequiredModel = (ISARequiredReference) installedArrayList.get(index);
			IISAFeature dep = findISARemoteFeatureFromRequired(myRequiredModel);
			if (dep != null) {
				myRequiredModel.setExists(true);
				myRequiredModel.setIsShared(dep.isShared());
				myRequiredModel.setEclipse(dep.isEclipse());
				myRequiredModel.setLabel(dep.getName());
				// Found remotely, so the label takes the remote feature's name and the location
				// becomes remote.
				myRequiredModel.setLocation(ISAFeatureDependent.LOCATION_REMOTE);
			} else {
				myRequiredModel.setExists(false);
			}
			requiresSet.add(myRequiredModel);
		}

		// getListBack drops any requirement with no remote match, so only resolvable ones are
		// expanded.
		myArray = getAllRemoteDependantsAsRequires(getListBack((ISARequiredReference[]) installedArrayList.toArray(new ISARequiredReference[installedArrayList.size()])), monitor);
		for (int index = 0; index < myArray.length; index++) {
			ISARequiredReference myRequiredModel = myArray[index];
			// An installed match takes precedence, so a dependency present both locally and
			// remotely is reported as local.
			IISAFeature dep = findISALocalFeatureFromRequired(myRequiredModel);
			if (dep == null) {
				dep = findISARemoteFeatureFromRequired(myRequiredModel);
				if (dep != null) {
					myRequiredModel.setExists(true);
					myRequiredModel.setIsShared(dep.isShared());
					myRequiredModel.setEclipse(dep.isEclipse());
					myRequiredModel.setLabel(dep.getName());
					myRequiredModel.setLocation(ISAFeatureDependent.LOCATION_REMOTE);
				} else {
					myRequiredModel.setExists(false);
				}
			} else {
				myRequiredModel.setLocation(ISAFeatureDependent.LOCATION_LOCAL);
				myRequiredModel.setExists(true);
				myRequiredModel.setIsShared(dep.isShared());
				myRequiredModel.setEclipse(dep.isEclipse());
			}
			requiresSet.add(myRequiredModel);
		}

		return (ISARequiredReference[]) requiresSet.toArray(new ISARequiredReference[requiresSet.size()]);
	}

	/**
	 * Resolves the references to the remote features they match.
	 * 
	 * @param myArray
	 * @return
	 */
	private IISAFeature[] getListBack(ISARequiredReference[] myArray) {
		ArrayList listBack = new ArrayList();

		for (int i = 0; i < myArray.length; i++) {
			IISAFeature found = findISARemoteFeatureFromRequired(myArray[i]);
			if (found != null) {
				listBack.add(found);
			}
		}
		return (IISAFeature[]) listBack.toArray(new IISAFeature[listBack.size()]);
	}

	/**
	 * Merges the dependents of several features; a reference reached from two features appears
	 * once in the set.
	 */
	public ISARequiredReference[] getAllDependents(IISAFeature[] featureArray, IProgressMonitor monitor) {
		HashSet requiresSet = new HashSet();
		for (int index = 0; index < featureArray.length; index++) {
			ISARequiredReference requiredArray[] = getAllDependents(featureArray[index], monitor);
			for (int myIndex = 0; myIndex < requiredArray.length; myIndex++) {
				requiresSet.add(requiredArray[myIndex]);
			}
		}
		return (ISARequiredReference[]) requiresSet.toArray(new ISARequiredReference[requiresSet.size()]);
	}

	/**
	 * Keeps only references marked remote. The location is compared with ==, so the value must be
	 * exactly that constant.
	 */
	public ISARequiredReference[] getAvailableDependentsWithoutInstalled(IISAFeature feature, IProgressMonitor monitor) {
		HashSet requiredList = new HashSet();
		ISARequiredReference[] requiredsArray = getAllDependents(feature, monitor);
		for (int index = 0; index < requiredsArray.length; index++) {
			if (requiredsArray[index].getLocation() == ISAFeatureDependent.LOCATION_REMOTE) {
				requiredList.add(requiredsArray[index]);
			}
		}
		return (ISARequiredReference[]) requiredList.toArray(new ISARequiredReference[requiredList.size()]);
	}

	public ISARequiredReference[] getAvailableDependentsWithoutInstalled(IISAFeature[] featureArray, IProgressMonitor monitor) {
		HashSet requiredList = new HashSet();
		for (int index = 0; index < featureArray.length; index++) {
			ISARequiredReference[] requiredsArray = getAvailableDependentsWithoutInstalled(featureArray[index], monitor);
			for (int myIndex = 0; myIndex < requiredsArray.length; myIndex++) {
				requiredList.add(requiredsArray[myIndex]);
			}
		}
		return (ISARequiredReference[]) requiredList.toArray(new ISARequiredReference[requiredList.size()]);
	}

	/**
	 * Lists the direct dependents of every installed feature, each marked local with exists set by
	 * local lookup.
	 */
	public ISARequiredReference[] getAllDependentsOfAllInstalledFeatures() throws ISAUpdateManagerException {
		NullProgressMonitor monitor = new NullProgressMonitor();
		HashSet requireds = new HashSet();
		// true is passed as the resolvePGW flag.
		IISAFeature[] installedFeatures = this.localSite.getInstalledFeatures(true, monitor);
		for (int index = 0; index < installedFeatures.length; index++) {
			ISARequiredReference[] dependents = getAllInstalledDependents(installedFeatures[index], monitor);
			for (int myIndex = 0; myIndex < dependents.length; myIndex++) {
				requireds.add(dependents[myIndex]);
			}
		}

		return (ISARequiredReference[]) requireds.toArray(new ISARequiredReference[requireds.size()]);
	}

	/**
	 * A missing dependent never counts, even when it is flagged shared or eclipse.
	 */
	public boolean dependentIsSharedOrEclipse(ISAFeatureDependent dependent) {
		boolean returnValue = false;
		if (dependent.exists() && (dependent.isEclipse() || dependent.isShared())) {
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Scans installed non-hidden features and returns the first whose identifier matches under the
	 * requirement's match rule. Lookup errors are logged at info level and give null.
	 */
	public IISAFeature findISALocalFeatureFromRequired(ISARequiredReference required) {
		UMVersionIdentifier reqIdentifier = required.getVId();
		IISAFeature foundFeature = null;

		try {
			IISAFeature[] feats = this.getInstalledFeaturesWithoutHiddenFeatures(true, null);
			for (int i = 0; i < feats.length; i++) {
				if (feats[i].getVersionedIdentifier().matches(reqIdentifier, required.getMatch())) {
					return feats[i];
				}
			}
		} catch (ISAUpdateManagerException e1) {
			logger.info(" Error occured while looking for installed features. " + e1.getExceptionMessage());
		}
		return foundFeature;
	}

	/**
	 * This method goes to the remote site and looks for the required remotely. Where we are
	 * looking for a local feature, a foundFeature should only be 'not null' if it exists locally.
	 * In where we look for a remote feature, a returned feature may or may not exist locally.
	 * 
	 * @param required
	 * @return
	 */
	private IISAFeature findISARemoteFeatureFromRequired(ISARequiredReference required) {
		IProgressMonitor monitor = new NullProgressMonitor();
		IISAFeature foundFeature = null;

		try {
			IISAFeature[] feats = getAllFeatures(true, true, monitor);
			for (int i = 0; i < feats.length; i++) {
				// The requirement itself, not its identifier, is passed to matches along with its
				// own match rule.
				if (feats[i].getVersionedIdentifier().matches(required, required.getMatch())) {
					return feats[i];
				}
			}
		} catch (ISAUpdateManagerException e1) {
			// A failed site load is logged at fine level only and reported to the caller as null.
			logger.fine(e1.getExceptionMessage());
		}
		return foundFeature;
	}

	/**
	 * Keeps dependents that were found either locally or remotely, dropping only those marked
	 * missing.
	 */
	public ISARequiredReference[] getAvailableDependents(IISAFeature feature, IProgressMonitor monitor) {
		HashSet requiredsSet = new HashSet();
		ISARequiredReference[] requiredsArray = getAllDependents(feature, monitor);
		for (int index = 0; index < requiredsArray.length; index++) {
			if (requiredsArray[index].exists()) {
				requiredsSet.add(requiredsArray[index]);
			}
		}
		return (ISARequiredReference[]) requiredsSet.toArray(new ISARequiredReference[requiredsSet.size()]);
	}

	public ISARequiredReference[] getAvailableDependents(IISAFeature[] featureArray, IProgressMonitor monitor) {
		HashSet requiredList = new HashSet();
		for (int index = 0; index < featureArray.length; index++) {
			ISARequiredReference requiredsArray[] = getAvailableDependents(featureArray[index], monitor);
			for (int myIndex = 0; myIndex < requiredsArray.length; myIndex++) {
				requiredList.add(requiredsArray[myIndex]);
			}
		}
		return (ISARequiredReference[]) requiredList.toArray(new ISARequiredReference[requiredList.size()]);

	}

	/**
	 * @see com.ibm.esupport.client.update.core.IISAUpdateManager#getDependents(com.ibm.esupport.client.update.core.model.BaseFeatureModel)
	 */
	public ISAFeatureDependent[] getDependents(BaseFeatureModel model) {
		IISAFeature feature = null;
		NullProgressMonitor monitor = new NullProgressMonitor();
		if (model != null) {
			try {
				feature = findRemoteISAFeatureByVersionedIdentifier(model.getVersionId(), monitor);
			} catch (ISAUpdateManagerException e) {
				logger.warning("An exception occured, when looking for requires.  ");
			}
		}
		return getAllDependents(feature, monitor);
	}

	/**
	 * @see com.ibm.esupport.client.update.core.IISAUpdateManager#getRequiresForInstalledFeature(com.ibm.esupport.client.update.core.model.BaseFeatureModel)
	 */
	public IISAFeature[] getRequiresForInstalledFeature(BaseFeatureModel model) {
		IISAFeature feature = null;
		if (model != null) {
			try {
				feature = findLocalISAFeatureByVersionedIdentifier(model.getVersionId(), new NullProgressMonitor());
			} catch (ISAUpdateManagerException e) {
				logger.warning(e.getExceptionMessage());
			}
		}
		return getRequiresForInstalledFeature(feature != null ? feature.getVersionedIdentifier() : null);
	}

	/**
	 * getRequiresForInstalledFeature for a given UMVersionIdentifier
	 */
	public IISAFeature[] getRequiresForInstalledFeature(UMVersionIdentifier siblingVId) {
		HashSet featureVector = new HashSet();
		if (siblingVId != null) {
			try {
				IISAFeature[] installedFeatures = this.getInstalledFeaturesWithoutHiddenFeatures(true, null);

				for (int i = 0; i < installedFeatures.length; i++) {
					ISARequiredReference[] requireds = installedFeatures[i].getRequired();
					for (int j = 0; j < requireds.length; j++) {
						if (siblingVId.matches(requireds[j].getVId(), requireds[j].getMatch())) {
							featureVector.add(installedFeatures[i]);
							// One matching requirement is enough, so the remaining ones of this
							// feature are skipped.
							break;
						}
					}
				}
			} catch (ISAUpdateManagerException e) {
				logger.warning(e.getExceptionMessage());
			}
		}
		return (IISAFeature[]) featureVector.toArray(new IISAFeature[featureVector.size()]);
	}

	/**
	 * Keeps only dependents that neither local nor remote lookup could find.
	 */
	public ISARequiredReference[] getMissingDependents(IISAFeature feature, IProgressMonitor monitor) {
		HashSet requiredsSet = new HashSet();
		ISARequiredReference[] requiredsArray = getAllDependents(feature, monitor);
		for (int index = 0; index < requiredsArray.length; index++) {
			if (!requiredsArray[index].exists()) {
				requiredsSet.add(requiredsArray[index]);
			}
		}
		return (ISARequiredReference[]) requiredsSet.toArray(new ISARequiredReference[requiredsSet.size()]);
	}

	public ISARequiredReference[] getMissingDependents(IISAFeature[] featureArray, IProgressMonitor monitor) {
		HashSet requiredList = new HashSet();
		for (int index = 0; index < featureArray.length; index++) {
			ISARequiredReference requiredsArray[] = getMissingDependents(featureArray[index], monitor);
			for (int myIndex = 0; myIndex < requiredsArray.length; myIndex++) {
				requiredList.add(requiredsArray[myIndex]);
			}
		}
		return (ISARequiredReference[]) requiredList.toArray(new ISARequiredReference[requiredList.size()]);
	}

	public void clearConfiguredSites() {
		this.localSite.clearConfiguredSites();
	}

	public void onlyUseConfiguredSite(File cataloglocation) throws ISAUpdateManagerException {
		this.localSite.useOnlyConfiguredSite(cataloglocation);
	}
}
