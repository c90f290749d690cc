/*
 * Installs a set of features on one remote common agent, run as a Runnable with no progress
 * monitor. It loads the local repository and the agent's feature service, then reads what the
 * agent already has. If any installed id contains the file-transfer marker, it installs core
 * services first. It then builds the request list, dropping features the agent cannot take and
 * adding missing dependencies, and splits it into upgrades and new installs. Next it creates an
 * install directory on the agent, optionally pushes site.xml and the feature files, installs from
 * the chosen site URL, restarts the endpoint and deletes the directory; each caught failure is
 * logged at SEVERE and rethrown as a RuntimeException, which stops the later steps.
 */
package com.ibm.esupport.remoteinstall.cas.ant;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.filexfer.FileTransferServiceFactory;
import com.ibm.esupport.filexfer.IFileTransferService;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.cas.CASUMVersionIdentifier;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class ANTInstallToCAS extends InstallToCAS implements Runnable {

	/**
	 * Serves as both the logger name and the class name given to entering/exiting.
	 */
	private static String className = "com.ibm.esupport.remoteinstall.cas.ANTInstallToCAS";
	private static Logger logger = Logger.getLogger(className);

	/**
	 * Only the agent bean reaches the superclass; both client arguments are passed as null.
	 */
	public ANTInstallToCAS(AgentBean agentBean) {
		super(agentBean, null, null);

	}

	/**
	 * Returns null without doing any work; the install runs through the no-argument run() instead.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return null;
	}

	public void run() {
		final String methodName = "run";
		logger.entering(className, methodName);

		// Stays null for the whole method and is passed as-is to every call that takes a monitor.
		IProgressMonitor monitor = null;
		FeatureServiceWsProvider feats = null;
				
		ISARemoteSite siteObj = null;
		try {
			// The repository is needed later to install core services and to look up each
			// requested feature.
			siteObj = getLocalISARepository();
		} catch (ISAUpdateManagerException umex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Exception", umex);
			throw new RuntimeException(umex);
		} 

		try {
			feats = getFeatureService(getHostIPAddress(),getPort());
		} catch (Exception umex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Exception", umex);
			throw new RuntimeException(umex);
		} 

		// Every element must be a CASUMVersionIdentifier, or the cast in the loop below throws
		// ClassCastException.
		ArrayList remoteInstalledFeatures = getRemoteInstalledFeaturesList(feats);

		boolean remoteCoreServicesExist = false;

		for (Iterator iterator = remoteInstalledFeatures.iterator(); iterator.hasNext();) {
			CASUMVersionIdentifier element = (CASUMVersionIdentifier) iterator.next();
			// A substring match on the id; entries with a null id are skipped rather than failing.
			if (element.getId() != null && element.getId().indexOf("com.ibmesupport.filexfer") != -1)
				remoteCoreServicesExist = true;
		}

		if (remoteCoreServicesExist) {
			try {
				installCoreServices(feats, siteObj, monitor);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				throw new RuntimeException(e);
			} 
		}

		IFileTransferService fileService = FileTransferServiceFactory.getFileTransferService(null);
		List requestedFeatures = getFeaturesList();
		// An empty request means install everything in the local repository; that call fills the
		// inherited list, so the list is read again afterwards.
		if(requestedFeatures.isEmpty()) {
			try {
				addAllFeaturesInLocaRepositoryToInstallFeaturesList(monitor);
			} catch (ISAUpdateManagerException e1) {
	    		if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e1);
				throw new RuntimeException(e1);
			}
			requestedFeatures = getFeaturesList();
		}
		// The TreeSets order and deduplicate by UMVersionIdComparator, so two identifiers that
		// compare as equal occupy a single entry.
		Comparator feauresComparator = new UMVersionIdComparator();
		TreeSet remoteInstalledSet = new TreeSet(feauresComparator);

		remoteInstalledSet.addAll(remoteInstalledFeatures);

		// Starts empty and is filled only inside addDependentFeatures; its contents are appended
		// to the request afterwards.
		TreeSet featuresMissingSet = new TreeSet(feauresComparator);

		// add requested and filter out incompatible
		TreeSet requestedSet = new TreeSet(feauresComparator);
		requestedSet.addAll(requestedFeatures);

		ArrayList incompatibleSet = new ArrayList();

		// Walks the original list rather than the set, and only collects incompatible entries
		// here. Removing them inside this loop would make the iterator throw
		// ConcurrentModificationException.
		for (Iterator iterator = requestedFeatures.iterator(); iterator.hasNext();) {
			UMVersionIdentifier requestedFeature = (UMVersionIdentifier) iterator.next();
			try {
				IISAFeature findFeature = siteObj.findISAFeatureByPluginVersionID(requestedFeature, null);
				if(!isFeatureCompatibleWithAgent(findFeature))
					incompatibleSet.add(requestedFeature);
				else 
					addDependentFeatures(findFeature, requestedSet, featuresMissingSet, remoteInstalledSet, siteObj);
				
			} catch (Exception umex) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", umex);
				throw new RuntimeException(umex);
			} 
		}

		// removeAll matches with equals on the list elements, not with the comparator used by the
		// sets.
		requestedFeatures.removeAll(incompatibleSet);

		requestedFeatures.addAll(featuresMissingSet);

		// Both splits are computed against the agent's installed features, after incompatible
		// entries are removed and dependencies are added.
		ArrayList externalFeaturesToUpgrade = getUpgradeFeaturesList(remoteInstalledFeatures, requestedFeatures);
		ArrayList externalFeaturesToInstall = getNewInstallFeaturesList(remoteInstalledFeatures,
				requestedFeatures);

		String isaTransferInstallLocation = null;
		try {
			// The directory must exist before anything is pushed, and its path becomes the install
			// site when no remote URL is used.
			isaTransferInstallLocation = getandCreateISAInstallDirOnCAS(getHostIPAddress(),getPort());
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "RepositoryException", e);
			throw new RuntimeException(e);
		}
		// Example: pushFiles=false and useRemoteURL=true pushes nothing, so the agent reads the
		// remote site. pushFiles=false and useRemoteURL=false pushes site.xml and sends the files
		// through the CAS repository manager.
		if (isPushFiles() || !isUseRemoteURL()) {
			String remoteSiteXML = null;
			try {
				remoteSiteXML = generateSiteXML(requestedFeatures);
			} catch (ISAUpdateManagerException umex) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "ISAUpdateManagerException", umex);
				throw new RuntimeException(umex);
			} 
			try {
				// A false result counts as a failure. The RuntimeException thrown here is caught
				// by the Exception handler below and wrapped a second time.
				if (!pushSiteXML(remoteSiteXML,null)) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "push of site.xml faile");
					throw new RuntimeException("Push of site.xml failed");
				}
			} catch (RepositoryException rmex) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", rmex);
				throw new RuntimeException(rmex);
			} catch (Exception e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				throw new RuntimeException(e);
			} catch (Throwable th) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", th);
				throw new RuntimeException(th);
			} 
			if (isPushFiles()) {
				try {
					transferFiles(fileService, null, externalFeaturesToUpgrade, externalFeaturesToInstall);
				} catch (Exception e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					throw new RuntimeException(e);
				} catch (Throwable th) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", th);
					throw new RuntimeException(th);
				} 
			} else {
				// transfer using CAS CRD Rep Manager service
				try {
					transferFilesUsingCAS(externalFeaturesToUpgrade, externalFeaturesToInstall);
				} catch (ISAUpdateManagerException umex) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", umex);
					throw new RuntimeException(umex);
				} catch (RepositoryException rmex) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", rmex);
					throw new RuntimeException(rmex);
				} catch (IOException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					throw new RuntimeException(e);
				} catch (CommunicationException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					throw new RuntimeException(e);
				}
			}
		}

		String siteURL = null;

		// The remote site URL wins whenever it is enabled, even if files were also pushed into the
		// install directory.
		if (isUseRemoteURL())
			siteURL = getRemoteSiteURL();
		else
			siteURL = isaTransferInstallLocation;

		try {
			// A single call installs every feature listed at the site URL.
			feats.installAllFeatures(siteURL, monitor);
		} catch (FeatureServiceException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "RepositoryException", e);
			throw new RuntimeException(e);
		}

		try {
			restartEndPoint();
		} catch (RepositoryException rmex) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "RepositoryException", rmex);
			throw new RuntimeException(rmex);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Exception", e);
			throw new RuntimeException(e);
		} 
		try {
			// Runs only after the restart. A false result is logged at FINE and does not fail the
			// run.
			boolean res = deleteISAInstallDirOnCAS(getHostIPAddress(),getPort());
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "result of delete dir" + res);
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "RegistrationException", e);
			throw new RuntimeException(e);
		}

		logger.exiting(className, methodName);

	}

	/**
	 * Loads the repository's available-feature list before searching it. Returns true exactly when
	 * a feature with this id and version is found; any failure is rethrown as a plain Exception
	 * that keeps the message and cause.
	 */
	public boolean validateFeatures(String featureID, String version) throws Exception {

		IProgressMonitor monitor = null;
		try {
			ISARemoteSite site = getLocalISARepository();
			site.getAvailableFeatures(false, false, monitor);
			IISAFeature feat = site.findISAFeatureByIdAndVersion(featureID, version, monitor);
			return feat != null;
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
	}

}
