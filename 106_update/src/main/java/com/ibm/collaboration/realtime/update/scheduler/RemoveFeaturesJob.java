package com.ibm.collaboration.realtime.update.scheduler;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.model.RemoveFeatureOp;
import com.ibm.collaboration.realtime.update.strings.Messages;
import com.ibm.collaboration.realtime.update.util.PluginMngmntUtils;
import com.ibm.collaboration.realtime.update.util.UpdateURLDecoder;
import com.ibm.collaboration.realtime.update.util.WaitAndRestartJob;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.rcp.provisioning.ProvisioningRequest;
import com.ibm.rcp.provisioning.ProvisioningService;
import com.ibm.rcp.provisioning.ProvisioningServiceFactory;

import java.io.BufferedInputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.update.configuration.IConfiguredSite;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.configuration.ILocalSite;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureReference;
import org.eclipse.update.core.ISite;
import org.eclipse.update.core.SiteManager;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IOperation;
import org.eclipse.update.operations.IOperationFactory;
import org.eclipse.update.operations.IOperationListener;
import org.eclipse.update.operations.IOperationValidator;
import org.eclipse.update.operations.IUnconfigFeatureOperation;
import org.eclipse.update.operations.IUninstallFeatureOperation;
import org.eclipse.update.operations.OperationsManager;
import org.xml.sax.InputSource;

/**
 * A job to loop through and remove features that were indicated for removal
 * in the uninstall.xml file. This job will check to make sure the feature
 * can be removed before attempting the removal operation.
 *
 */
class RemoveFeaturesJob extends BaseUpdateJob {
	private static final Logger logger = 
		Logger.getLogger(RemoveFeaturesJob.class.getPackage().getName());
	
	//Whether this job should only prompt for a restart instead of
	//removing features when it runs.
	private boolean isWaiting;
	
	//The list of remove operations that can be executed. This list
	//is used for restart operations
	private List removeOps; 
	
	/**
	 * Constructor
	 */
	RemoveFeaturesJob() {
		super ("UninstallJob");
		// A system job, so it is not shown in the progress UI.
		setSystem( true );
	}
	
	// cover for protected method def
	protected IStatus run (IProgressMonitor monitor) {
		// In waiting mode nothing is removed. The removeOps kept from an earlier run are handed to
		// the restart prompt again.
		if (isWaiting) {
			promptForRestart(removeOps);
		} else {
			doFeatureRemoval(monitor);
		}

	    // Always OK. Failures of individual features are only logged.
	    return Status.OK_STATUS;
	}
	
	/**
	 * Returns true if it is safe to schedule another job, false otherwise.
	 * RemoveFeaturesJob returns false if there are features to be removed and
	 * a restart is needed.
	 * @return boolean, true if another job can be scheduled, false otherwise.
	 */
	public boolean canNextJobProceed() {
		// Later jobs are held back while removal ops await a restart. A null list, before any run
		// found candidates, counts as nothing pending.
		boolean canNextJobProceed = false;
		if ((removeOps == null) || (removeOps.size() == 0)) {
			canNextJobProceed = true;
		}
		return canNextJobProceed;
	}
	
	
	/**
	 * Handles removal of features based on uninstall instructions given
	 * @param monitor The progress monitor for this operation.
	 */
	private void doFeatureRemoval(IProgressMonitor monitor) {
		RemoveFeatureOp[] rfos = getUninstallFeatureOps();
		if (rfos.length > 0) {

			// A fresh list is made only when there are candidates. Otherwise the previous value,
			// possibly null, is kept, and canNextJobProceed reads that value.
			removeOps = new ArrayList();

			if (UpdatePluginActivator.getDefault().getUseXpdProvisioning()) {
				unprovisionFeatures(rfos, monitor);
			} else {
				removeFeatures(rfos, monitor);
			}
		} else {
		    if (logger.isLoggable(Level.FINE)) {
		    	logger.fine("Found no features to remove");
		    }
		}
	}
	
	private void removeFeatures(RemoveFeatureOp[] rfos, IProgressMonitor monitor) {
		OperationAdapter operationAdapter = new OperationAdapter();
		for (int i = 0; i < rfos.length; i++) {
			RemoveFeatureOp rfo = rfos[i];
			boolean canUninstall = canUninstall(rfo);
			if (canUninstall) {
				try {
					IConfiguredSite configSite = rfo.getConfiguredSite();
					boolean isConfigured = configSite.isConfigured(rfo.getFeature());
					// A configured feature is only unconfigured, which records an op and leads to
					// the restart prompt. An already unconfigured feature is removed outright
					// unless disableOnly is set, and that removal adds nothing to removeOps.
					if (isConfigured) {
						unconfigureFeature(rfo, monitor, operationAdapter);			
					} else if (rfo.disableOnly()) {
						if (logger.isLoggable(Level.FINE)) {
							String name = PluginMngmntUtils.getId(rfo.getFeature());
							logger.fine("Feature " + name + " is already unconfigured. Taking no further action.");
						}
						
					} else {
						
						if (logger.isLoggable(Level.FINE)) {
							String name = PluginMngmntUtils.getId(rfo.getFeature());
							logger.fine("Feature " + name + " is already unconfigured. Removing feature.");
						}
						configSite.remove(rfo.getFeature(), monitor);
					}					
				} catch (Exception e) {
					// A failure on one feature is logged and the loop moves on to the next
					// feature.
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Exception removing feature " + rfo.getFeatureId(), e);
					}
				}
			}
		}
		// Check if anything was configured or uninstalled
	    // to bring up restart dialog 
		if (removeOps.size() > 0) {
			promptForRestart(removeOps);
		}
	}
	
	private void unprovisionFeatures(RemoveFeatureOp[] rfos, IProgressMonitor monitor) {
		// create the array of unprovisioning requests
		ProvisioningRequest[] requests = new ProvisioningRequest[rfos.length];
		
		for (int i = 0; i < rfos.length; i++) {
			RemoveFeatureOp rfo = rfos[i];
			boolean canUninstall = canUninstall(rfo);
			if (canUninstall) {
				IFeature feature = rfo.getFeature();
				// create an unprovision request from uninstall.xml information
				requests[i] = new ProvisioningRequest();
				requests[i].setId(PluginMngmntUtils.getId(feature));
				requests[i].setVersion(PluginMngmntUtils.getVersion(feature));
				requests[i].setAction("uninstall");
				//create an unprovision operation 
				IConfiguredSite site = rfo.getConfiguredSite();
				IOperationFactory opFactory = OperationsManager.getOperationFactory();
				IUninstallFeatureOperation removeOp = 
					opFactory.createUninstallOperation(site, feature);
				// These uninstall operations are created but not executed here. They are only
				// handed on to the restart job.
				removeOps.add(removeOp);				
			}
		}
		// unprovision all features in requests array
		IStatus status = null;
		try {
			// The provisioning UI bundle is stopped while the requests are processed. It is
			// started again and "completed" is posted even if processing throws.
			Platform.getBundle("com.ibm.rcp.provisioning.ui").stop();
			setProvisioningProgress("inProgress");
			ProvisioningService service = ProvisioningServiceFactory.getInstance();
			status = service.process(requests, new NullProgressMonitor());
			if (!status.isOK() && logger.isLoggable(Level.WARNING)) {
				logger.warning(PluginMngmntUtils.getStatusMessage(status));
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		} finally {
			try {
				Platform.getBundle("com.ibm.rcp.provisioning.ui").start();
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
			}
			setProvisioningProgress("completed");
		}
		// Check if anything was configured or uninstalled
	    // to bring up restart dialog 
		if (status != null && status.isOK() && removeOps.size() > 0) {
			promptForRestart(removeOps);
		}		
	}
	
	private void setProvisioningProgress(String state) {
		// Posted around provisioning, with "inProgress" before and "completed" after.
		MessageEvent event = new MessageEvent(MessageEventConstants.UpdateProvisioningProgress);
		event.setProperty("state", state);
		MessageProcessor.getInstance().postMessageEvent(event);
	}
	
	private boolean unconfigureFeature(RemoveFeatureOp rfo, 
			IProgressMonitor monitor, OperationAdapter operationAdapter) 
	throws InvocationTargetException, CoreException {
		IFeature featureToRemove = rfo.getFeature();
		IConfiguredSite site = rfo.getConfiguredSite();
		IOperationFactory opFactory = OperationsManager.getOperationFactory();
		IUnconfigFeatureOperation unconfigOp = 
			opFactory.createUnconfigOperation(site,featureToRemove);
		boolean unconfigured = false;
		
		String name = PluginMngmntUtils.getIdAndVersion(featureToRemove);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Unconfiguring feature " + name);
		}
		unconfigured = unconfigOp.execute(monitor, operationAdapter);
		if (unconfigured) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Successfully unconfigured feature " + name);
			}
			removeOps.add(unconfigOp);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Did not unconfigure feature " + name);
			}
		}
		return unconfigured;
		
	}
	
	private boolean uninstallFeature(RemoveFeatureOp rfo, 
			IProgressMonitor monitor, OperationAdapter operationAdapter) 
	throws InvocationTargetException, CoreException {
		IFeature featureToRemove = rfo.getFeature();
		IConfiguredSite site = rfo.getConfiguredSite();
		IOperationFactory opFactory = OperationsManager.getOperationFactory();
		IUninstallFeatureOperation removeOp = 
			opFactory.createUninstallOperation(site,featureToRemove);
		boolean uninstalled = false;
		String name = PluginMngmntUtils.getIdAndVersion(featureToRemove);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Uninstalling feature " + name);
		}
		uninstalled = removeOp.execute(monitor, operationAdapter);
		if (uninstalled) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Successfully uninstalled feature " + name);
			}
			removeOps.add(removeOp);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Did not uninsteall feature " + name);
			}
		}
		
		return uninstalled;
		
	}
	
	/**
	 * Validate whether it is possible to uninstall
	 * @param rfo RemoveFeatureOp
	 * @return boolean, true if the feature can be uninstalled, false otherwise
	 */
	private boolean canUninstall(RemoveFeatureOp rfo) {
		boolean canRemove = true;
		// force skips the validator entirely. A null status from the validator is taken as
		// permission to remove.
		if (rfo.force()) {
			canRemove = true;
		} else {
			IFeature featureToUninstall = rfo.getFeature();
			IOperationValidator validator = OperationsManager.getValidator();
			IStatus status = validator.validatePendingUnconfig(featureToUninstall);
			if (status == null) {
				canRemove = true;
			} else {
				canRemove = status.isOK();
				if (!canRemove) {
					String reason = PluginMngmntUtils.getStatusMessage(status);
					String featureName = PluginMngmntUtils.getIdAndVersion(featureToUninstall);
					String msg = new StringBuilder("Cannot remove feature ").append(featureName)
						.append(". ").append(reason).toString();
				    if (logger.isLoggable(Level.FINE)) {
				    	logger.fine(msg);
				    }
				}
			}
		}
		return canRemove;
	}
	
	private class OperationAdapter implements IOperationListener {
		OperationAdapter() {
			
		}
		
		/**
		 * Both callbacks do nothing and return false.
		 */
		public boolean beforeExecute(IOperation operation,	Object data) {
			return false;
		}

		public boolean afterExecute(IOperation operation, Object data) {
			return false;
		}		
	}
	
	/**
	 * Goes through current configuration and returns all the feature reference
	 * objects that matched up with uninstall instructions. All of the feature
	 * reference objects are stored in a RemoveFeatureOp object. After that,
	 * the ops are used to match up with the actual features, which are set
	 * into the RemoveFeatureOp objects. Finally, the list of RemoveFeatureOp
	 * objects are returned.
	 * 
	 * @return RemoveFeatureOp[], an array of RemoveFeatureOp objects
	 */
	private RemoveFeatureOp[] getUninstallFeatureOps() {
		ArrayList rfos = new ArrayList();
		List removeFeatureOps = getRemoveFeatureOps();
		if ((removeFeatureOps != null) && (removeFeatureOps.size() > 0)) {

			try {
				List localFeatRefs = getLocalFeatureReferences();
				NullProgressMonitor monitor = new NullProgressMonitor();
				Iterator it = removeFeatureOps.iterator();
				while (it.hasNext()) {
					RemoveFeatureOp rfo = (RemoveFeatureOp) it.next();
					// Ops lacking either an id or a version are dropped without logging.
					if ((rfo.getFeatureId() != null) && (rfo.getFeatureVersion() != null)) {
						IFeatureReference featureRef = getFeatureRef(rfo, localFeatRefs, monitor);
						if (featureRef != null) {
							IFeature feature = featureRef.getFeature(monitor);
							if (feature != null) {
								String name = PluginMngmntUtils.getIdAndVersion(feature);
								if (logger.isLoggable(Level.FINE)) {
									logger.fine("Located feature to remove: " + name);
								}
								rfo.setFeature(feature);
								
								ISite site = featureRef.getSite();
								if (site != null) {
									IConfiguredSite configSite = site.getCurrentConfiguredSite();
									rfo.setConfiguredSite(configSite);
								}
								rfos.add(rfo);
							} else {
								if (logger.isLoggable(Level.FINE)) {
									logger.fine("Could not locate feature to remove: "
											+ rfo.getFeatureId());
								}								
							}
						} else {
							if (logger.isLoggable(Level.FINE)) {
								logger.fine("Could not locate feature to remove: "
										+ rfo.getFeatureId());
							}
						}
					}
				}
			} catch (CoreException e) {
				// A CoreException stops the whole scan, so only the ops resolved before it are
				// returned. The result is an empty array rather than null when nothing matched.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Exception getting local feature references", e);
				}
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Found no features to remove.");
			}
		}
		return (RemoveFeatureOp[])rfos.toArray(new RemoveFeatureOp[rfos.size()]);
	}
	
	/**
	 * Gets the feature reference from the list of configured sites. If the feature
	 * cannot be located, null is returned.
	 * 
	 * @param rfo RemoveFeatureOp, the object containing info to match
	 * @param localFeatRefs List, the list of local feature references
	 * @param monitor IProgressMonitor, the progress monitor for this operation
	 * @return IFeatureReference, the feature reference matching the remove
	 * feature operation
	 * @throws CoreException
	 */
	private IFeatureReference getFeatureRef(RemoveFeatureOp rfo, List localFeatRefs, 
			IProgressMonitor monitor) throws CoreException {
		IFeatureReference featureRef = null;
		
		// References are searched in configured-site order and the first match wins. Later
		// matching references are ignored.
		Iterator it = localFeatRefs.iterator();
		while (it.hasNext()) {
			IFeatureReference featRef = (IFeatureReference) it.next();
			if (featuresMatch(rfo, featRef)) {
				featureRef = featRef;
				break;
			}
		}
		
		return featureRef;
	}
	
	private boolean featuresMatch(RemoveFeatureOp rfo, IFeatureReference featRef) 
	throws CoreException {
		boolean match = false;
		VersionedIdentifier vid = featRef.getVersionedIdentifier();
		if (vid != null) {
			String uninstallFeatureId = rfo.getFeatureId();
			String featureId = vid.getIdentifier();
			// The caller only passes ops whose id and version are both non-null, so
			// uninstallFeatureId cannot be null here.
			if (uninstallFeatureId.equals(featureId)) {
				PluginVersionIdentifier uninstallPvid = new PluginVersionIdentifier(rfo.getFeatureVersion());
				PluginVersionIdentifier pvid = vid.getVersion();
				String matchType = rfo.getMatchType();
				// Compares the installed version against the listed one. With a listed 2.1.0,
				// compatible matches an installed 2.3.0 but not 3.0.0, equivalent matches 2.1.5
				// but not 2.2.0, and greaterOrEqual matches anything from 2.1.0 up.
				if ("compatible".equalsIgnoreCase(matchType)) {
					match = pvid.isCompatibleWith(uninstallPvid);
				} else if ("equivalent".equalsIgnoreCase(matchType)) {
					match = pvid.isEquivalentTo(uninstallPvid);
				} else if ("greaterOrEqual".equalsIgnoreCase(matchType)) {
					match = pvid.isGreaterOrEqualTo(uninstallPvid);
				} else if ("perfect".equalsIgnoreCase(matchType)) {
					match = pvid.isPerfect(uninstallPvid);
				} else {
					// A null or unrecognised match type falls back to a perfect match, so every
					// version part, qualifier included, must be equal.
					match = pvid.isPerfect(uninstallPvid);
				}
				if (!match) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Found feature " + featureId + "_" + pvid 
								+ " but failed to match uninstall version: "
								+ uninstallPvid.toString());
					}
				}
			}
			
		}
		return match;
	}
	

	
	// Popup a message to ask the user if he wants to restart Sametime now
	// because we have element to uninstall or unconfigure and therefore we
	// need to restart the framework.
	private void promptForRestart(final List removeOps) {
        // The restart job is created and scheduled on the UI thread through asyncExec, so this
        // method returns before the job is scheduled.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
            	String title = Messages.ibmLotusSametimeConnect;
            	String message = Messages.removalRestartDialoMesage;
    	        WaitAndRestartJob war = new WaitAndRestartJob("WaitAndRestartJob", 
    	                title, message, removeOps);
    	        war.schedule(0);
            }
        });
    }
	
	/**
	 * Gets the RemoveFeatureOp objects from each of the uninstall feature
	 * urls, taken from the uninstallUrl preference or the update site URL
	 * policy on the server
	 *  
	 * @return List, The list of RemoveFeatureOp objects, null if no
	 * uninstall url could be parsed
	 */
	private List getRemoveFeatureOps() {
		List removeFeatureOps = null;
		
		List uninstallUrls = getUninstallFeatureUrls();
		Iterator urlIterator = uninstallUrls.iterator();
		while (urlIterator.hasNext()) {
			URL uninstallUrl = (URL) urlIterator.next(); 
			if (uninstallUrl != null) {
				try {
					//we have a url to parse
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Parsing " + uninstallUrl.toExternalForm());
					}
					
					BufferedInputStream inStream = new BufferedInputStream(uninstallUrl.openStream());
					InputSource inSrc = FileUtils.getInputSource(inStream, true);
					RemoveFeatureParser parser = new RemoveFeatureParser();
					parser.parse(inSrc);
					// The first parser's list becomes the accumulator, and the lists of later URLs
					// are appended into it.
					if (removeFeatureOps == null) {
						//first time parsing feature ops
						removeFeatureOps = parser.getRemoveFeatureOps();
					} else {
						//append additional feature ops
						removeFeatureOps.addAll(parser.getRemoveFeatureOps());
					}
				} catch (Exception e) {
					// A URL that cannot be opened or parsed is logged and skipped, and the
					// remaining URLs are still read. The result is null only if no URL parsed.
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Could not open uninstall URL: " 
								+ uninstallUrl.toExternalForm());
					}
				}
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("No uninstall url found");
				}
			}
		}
		return removeFeatureOps;
	}
	
	/**
	 * Return the urls for getting the uninstall xml. These URLs are based on
	 * the urls of the update sites.
	 * 
	 * @return List the uninstall.xml urls, may be empty
	 */
	private List getUninstallFeatureUrls() {
		List uninstallUrls = new ArrayList();
		String updateUrl = null;
		Preferences prefs = UpdatePluginActivator.getDefault().getPluginPreferences();
		updateUrl = prefs.getString("uninstallUrl");
		
		// The local uninstallUrl preference takes precedence. The server policy is consulted only
		// when the preference is unset or blank.
		if ((updateUrl == null) || ("".equals(updateUrl.trim()))) {

			//retrieve the uninstall URL from the server
			String commId = CommunityUtil.getDefaultCommunity().getId();
			
			Policy policy = PolicyCache.getInstance().getPolicy(commId, "ConnectUpdateUrl");
			if (policy != null) {
				updateUrl = (String) policy.getAttrValue();
				if (updateUrl != null && updateUrl.trim().length() > 0) {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Getting uninstall.xml from update site URLs:\n\n" 
								+ updateUrl.replaceAll(",|;", "\n"));
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.fine("Update site URL value is invalid. No uninstall.xml can be found.");
				}
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Did not receive update site URL policy. No uninstall.xml can be found.");			
			}
		}
		
		// The preference value and the policy value are both treated as update site URLs and go
		// through the same conversion. Entries are split on commas or semicolons and are not
		// trimmed.
		if (updateUrl != null && updateUrl.trim().length() > 0) {
			String [] urls = updateUrl.split(",|;");
			for (int i=0; i<urls.length; i++) {
				// convert update site url to uninstall.xml url
				updateUrl = getUninstallUrlFromUpdateSiteUrl(urls[i]);
				if (updateUrl != null && updateUrl.trim().length() > 0) {
					// getURL returns null for a value it cannot turn into a URL, so this list may
					// hold nulls. getRemoveFeatureOps logs and skips them.
					uninstallUrls.add(getURL(updateUrl));	
				}
			}
			
			return uninstallUrls;
			
		} else {
			return uninstallUrls;
		}
	
	}
	
	/**
	 * Takes the the update site URL string and parses it to build the 
	 * uninstall URL at the same location.
	 * @param url the update site url
	 * @return the uninstall.xml url in the same directory
	 */
	private String getUninstallUrlFromUpdateSiteUrl(String url) {
		StringBuffer sb = new StringBuffer(128);
		
		// "updates/site.xml" becomes "updates/uninstall.xml", and "updates" or "updates/" also
		// becomes "updates/uninstall.xml". A bare "site.xml" has no slash, so pos is -1, the
		// prefix is empty and the result is "/uninstall.xml".
		if (url.endsWith(".xml")) {
			int pos = url.lastIndexOf('/');
			url = url.substring(0, pos + 1);
		}
		sb.append(url);
		if (!url.endsWith("/")) {
			sb.append('/');
		}
		sb.append("uninstall.xml");
		
		return sb.toString();
	}
	
	private URL getURL(String val) {
		URL url = null;
		try {
			// The value is URL-decoded as UTF-8 before the URL is built. Any failure yields null.
			String decodedVal = UpdateURLDecoder.decode(val, "UTF-8");
			url = new URL(decodedVal);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Failed to get URL for value " + val, e);
			}
		}
		
		return url;
	}
	
	public List getRemovedFeatures() {
		// Returns the field itself, which is null until a run found candidates.
		return removeOps;
	}
	
	/**
	 * Flattens the feature references of every configured site in the current install
	 * configuration, keeping site order.
	 */
	private List getLocalFeatureReferences() throws CoreException {
		ArrayList refs = new ArrayList();
		ILocalSite localSite = SiteManager.getLocalSite();
		IInstallConfiguration installConfig = localSite.getCurrentConfiguration();
		IConfiguredSite[] configuredSites = installConfig.getConfiguredSites();
		for (int configIndex = 0; configIndex < configuredSites.length; configIndex++) {
			IConfiguredSite configSite = configuredSites[configIndex];
			IFeatureReference[] featureRefs = configSite.getFeatureReferences();
			for (int refIndex = 0; refIndex < featureRefs.length; refIndex++) {
				IFeatureReference featureRef = featureRefs[refIndex];
				refs.add(featureRef);
			}
		}
		return refs;
	}
}
