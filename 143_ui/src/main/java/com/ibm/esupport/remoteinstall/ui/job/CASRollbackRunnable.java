/*
 * Works out, for one agent, the feature versions it could be rolled back to, and hangs them under
 * brand objects on that agent. The run first probes the agent's contact port with a plain socket,
 * then gets its feature service and the list of remotely installed features. It takes every id
 * installed remotely in more than one version, adds each local version older than a remote one,
 * and resolves each candidate against the local site. Every failure logs, returns an ErrorStatus
 * and removes the agent from its parent collection under that collection's lock. Progress is
 * reported in seven units.
 */
package com.ibm.esupport.remoteinstall.ui.job;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
import com.ibm.esupport.remoteinstall.ui.cas.uninstall.DummyISAFeature;
import com.ibm.esupport.remoteinstall.ui.nls.BaseMessages;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Relies on the agent and local site held by CASRunnable, reached through getAgent and
 * getLocalSite, and overrides only run.
 */
public class CASRollbackRunnable extends  CASRunnable  {

	/** The Constant className. */
	private static final String className = "com.ibm.esupport.remoteinstall.ui.cas.rollback.CASRollbackRunnable";

	/** The logger. */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * CASRunnableFactory builds this job with type 2; the value is handed to CASRunnable
	 * unchanged.
	 */
	public CASRollbackRunnable(ISARemoteSite localSite, CASAgent agent,
			int type) {
		super(localSite, agent, type);
	}

	/**
	 * Run.
	 *
	 * @param monitor the monitor
	 * @return the status
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Checked before beginTask, so a job cancelled before starting returns without touching
		// the monitor; the finally block that calls done is not entered either.
		if (monitor.isCanceled()){
			return Status.CANCEL_STATUS;
		}
		
		// Seven units: one each after the feature service, the remote list, the duplicate scan,
		// the local feature fetch, the local grouping, the older-version scan and the brand
		// grouping.
		final int totalWork = 7;
		monitor.beginTask(Messages.getString("CASRunnable.taskName", new Object[] {getAgent().getAgent().getAgentLabel()}), totalWork); //$NON-NLS-1$
		String host = getAgent().getAgent().getIpAdddress();
		if ("127.0.0.1".equals(host)){
			host = getAgent().getAgent().getHostName();
		}
		int port = getAgent().getAgent().getContactPort();
		try {
			try {

				// Timeout in seconds, read from a system property with a default of 30, so the
				// default becomes 30000 ms for connect.
				int networkTimeoutInt = Integer.getInteger("com.ibm.esupport.remoteinstall.networktimeout", 30); //$NON-NLS-1$
				int networkTimeoutMsecs = networkTimeoutInt * 1000;
				// The socket serves only as a reachability probe: nothing is sent, and it is
				// closed in finally whether or not connect succeeds.
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, port), networkTimeoutMsecs);
				} finally {
					s.close();
				}
			} catch (UnknownHostException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.UnknownHostException", new Object[] {getAgent().getAgent().getAgentLabel()});
				String longString =  BaseMessages.getString("ISAInstallToCAS.UnknownHostException.solution");
				// The status is keyed by label/IP address and carries code -3 for network
				// failures. It falls back to an empty short message when the bundle returns null.
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(),
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3,
						                                                          shortString == null? "" : shortString,  longString, e);
				// Locking the parent keeps this removal from interleaving with other code that
				// synchronizes on the same collection.
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				// No earlier step has reported work yet, so all seven units are reported here to
				// complete the bar.
				monitor.worked(7);
				return errorStatus;
			} catch (SocketTimeoutException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException", new Object[] {getAgent().getAgent().getAgentLabel()});
				String longString =  BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException.solution");
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(),
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3,
						                                                          shortString == null? "" : shortString,  longString, e);
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				monitor.worked(7);
				return errorStatus;
			} catch (SocketException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.SocketException", new Object[] {getAgent().getAgent().getAgentLabel()});
				String longString =  BaseMessages.getString("ISAInstallToCAS.SocketException.solution");
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(),
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3,
						                                                          shortString == null? "" : shortString,  longString, e);
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				monitor.worked(7);
				return errorStatus;
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.IOException");
				String longString =  BaseMessages.getString("ISAInstallToCAS.IOException.solution");
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(),
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3,
						                                                          shortString == null? "" : shortString,  longString, e);
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				monitor.worked(7);
				return errorStatus;
			}
			
			
			monitor.subTask(Messages.getString("CASRunnable.getFeatureService")); //$NON-NLS-1$
			FeatureServiceWsProvider featureService = null;
            try {
            	// Uses the possibly substituted host, so the loopback rule above applies here too;
            	// failures from this step use code -1 instead of -3.
            	featureService = getAgent().getIsaInstall().getFeatureService(
						host, getAgent().getAgent().getContactPort());
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.RepositoryException");
				String longString =  BaseMessages.getString("ISAInstallToCAS.RepositoryException.solution");
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(),
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1,
						                                                          shortString == null? "" : shortString,  longString, e);
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				monitor.worked(7);
				return errorStatus;
			} catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.CommunicationException", new Object[] {getAgent().getAgent().getAgentLabel()});
				String longString =  BaseMessages.getString("ISAInstallToCAS.CommunicationException.solution");
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(),
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -1,
						                                                          shortString == null? "" : shortString,  longString, e);
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				monitor.worked(7);
				return errorStatus;
			}
			monitor.worked(1);
			
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			
			monitor.subTask(Messages.getString("CASRunnable.getRemoteFeatures")); //$NON-NLS-1$
			// Elements are cast to UMVersionIdentifier below, so the list is expected to hold only
			// those.
			ArrayList remoteInstalledFeatures = getAgent().getIsaInstall().getRemoteInstalledFeaturesList(featureService);
			monitor.worked(1);
			
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			
			monitor.subTask(Messages.getString("CASRunnable.getLocalRepository")); //$NON-NLS-1$
			// Holds the candidate rollback targets, ordered and deduplicated by
			// UMVersionIdComparator; the map remembers the first version seen for each id.
			TreeSet<UMVersionIdentifier> optimziedRemoteInstalledFeatures = new TreeSet<UMVersionIdentifier>(new  UMVersionIdComparator());
			TreeMap<String, UMVersionIdentifier> remoteInstalledFeaturesMap = new TreeMap<String, UMVersionIdentifier>();
			// Walks the list backwards, skipping null ids and the framework features named here.
			// The first version of an id only goes into the map; a later one puts both into the
			// set. Example: A 2.0, B 1.0, A 1.0 yields A 1.0 and A 2.0 as candidates, while B,
			// with one version, yields none.
			for (int r = remoteInstalledFeatures.size(); --r > -1;){
				UMVersionIdentifier verID = (UMVersionIdentifier) remoteInstalledFeatures.get(r);
				String id = verID.getId();
				if (id==null || id.indexOf("com.ibm.lwi") != -1 || id.indexOf("com.tivoli.agent.feature") != -1 || id.indexOf("com.ibm.tivoli.cas.agent.feature") != -1){ //we don't care about thess
					continue;
				}
				UMVersionIdentifier existingVerID = remoteInstalledFeaturesMap.get(id);
				if (existingVerID == null){
					remoteInstalledFeaturesMap.put(id, verID);
				} else {
					optimziedRemoteInstalledFeatures.add(verID);
					optimziedRemoteInstalledFeatures.add(existingVerID);
				}
			}
			monitor.worked(1);
			
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			//get all the locally installed features and organize by id
            monitor.subTask(Messages.getString("CASRollbackRunnable.processLocalRepository"));
			
			IISAFeature[] isaFeatures;
			try {
				// With no local site the array is empty, so the older-version scan below adds
				// nothing and only remote duplicates remain.
				isaFeatures = getLocalSite() == null? new IISAFeature[]{} : getLocalSite().getAvailableFeatures(true, false, monitor);
			} catch (ISAUpdateManagerException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);
				}
				String shortString = BaseMessages.getString("ISAInstallToCAS.ISAUpdateManagerException");
				String longString =  BaseMessages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution");
				ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(), 
						                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3,
						                                                          shortString == null? "" : shortString,  longString, e);
				
				synchronized (getAgent().getParent()) {
					getAgent().getParent().remove(getAgent());
				}
				// Three units were reported before this point, so four more bring the total to
				// seven.
				monitor.worked(4);
				return errorStatus;
			}
			monitor.worked(1);
			
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			// Groups local features by id, so each remote id can look up all its local versions at
			// once.
			TreeMap<String, ArrayList> locallyInstalledFeatureMap = new TreeMap<String, ArrayList>();
			
			for (int r = isaFeatures.length; --r >=0;){
				IISAFeature isaFeature = isaFeatures[r];
				ArrayList<IISAFeature> isaVersionedFeatures = locallyInstalledFeatureMap.get(isaFeature.getId());
				if (isaVersionedFeatures == null){
					isaVersionedFeatures = new ArrayList<IISAFeature>();
					locallyInstalledFeatureMap.put(isaFeature.getId(), isaVersionedFeatures);
				}
				isaVersionedFeatures.add(isaFeature);
			}
			monitor.worked(1);
			
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			
			//determine which available features, based on id, have a later version that is installed on the remote system
			monitor.subTask(Messages.getString("CASRollbackRunnable.determinDetailLocalRep"));
			
			// Iterates the unfiltered remote list, so excluded framework ids are looked up here
			// too. For remote A 2.0 with local A 1.0 and A 2.0, only A 1.0 is added, because 2.0
			// is not greater than itself.
			for (int i = remoteInstalledFeatures.size(); --i > -1;){
				UMVersionIdentifier remoteVerId = (UMVersionIdentifier) remoteInstalledFeatures.get(i);
				ArrayList localVerIdList = locallyInstalledFeatureMap.get(remoteVerId.getId());
				if (localVerIdList != null && localVerIdList.size() > 0){
					for (int l = localVerIdList.size(); --l > -1;){
						UMVersionIdentifier localVerId = ((IISAFeature)localVerIdList.get(l)).getVersionedIdentifier();
						if (remoteVerId.isGreaterThan(localVerId)){
							optimziedRemoteInstalledFeatures.add(localVerId);
						}
					}
				}
			}
			monitor.worked(1);
			
			if (monitor.isCanceled()){
				return Status.CANCEL_STATUS;
			}
			
			monitor.subTask(Messages.getString("CASRunnable.categorizeAddon")); //$NON-NLS-1$
			
			// Brands are keyed by name. A brand is created and appended to the agent's brand list
			// only with its first feature, so that list gains each brand once per run.
			TreeMap<String, CASFeatureBrand> brands = new TreeMap<String, CASFeatureBrand>();
			for (Iterator<UMVersionIdentifier> it = optimziedRemoteInstalledFeatures.iterator(); it.hasNext();){
				UMVersionIdentifier installedFeatureVerId  = it.next();
				String version = installedFeatureVerId.getVersion();
				String featureId = installedFeatureVerId.getId();
				IISAFeature isaFeature = null;
				try {
					// When the local site is missing or has no such version, a DummyISAFeature
					// built from the id and version is used instead, so remote-only versions are
					// not lost at this step.
					isaFeature = getLocalSite() == null? null : getLocalSite().findISAFeatureByIdAndVersion(featureId, version, monitor);
					if (isaFeature == null){
						//create "fake" feature
						isaFeature = new DummyISAFeature(featureId, version);
					}
				} catch (ISAUpdateManagerException e) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE,"ISAUpdateManagerException", e);
					}
					String shortString = BaseMessages.getString("ISAInstallToCAS.ISAUpdateManagerException");
					String longString =  BaseMessages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution");
					
					ErrorStatus errorStatus = new ErrorStatus(getAgent().getAgent().getAgentLabel()+"/"+getAgent().getAgent().getIpAdddress(), 
			                                                                          IStatus.ERROR, "com.ibm.esupport.remoteinstall", -3,
			                                                                          shortString == null? "" : shortString,  longString, e);
					synchronized (getAgent().getParent()) {
						getAgent().getParent().remove(getAgent());
					}
					// Six units are done by this point, so one more reaches seven.
					monitor.worked(1);
					return errorStatus;
				}
				
				// Only features that report isAgent and are not hidden are grouped; all others are
				// left out of the result.
				if (isaFeature.isAgent() && !isaFeature.isHiddenFeature()) {  // add the feature to the list
					String brandName = isaFeature.getBrandName();
					CASFeatureBrand currentBrandObj = brands.get(brandName);
					if (currentBrandObj == null) {
						// create a new brand object
						currentBrandObj = new CASFeatureBrand(brandName, getAgent());
						brands.put(brandName, currentBrandObj);
						getAgent().getBrandsList().add(currentBrandObj);
					}
	
					currentBrandObj.getFeatureSet().add(new CASFeature(currentBrandObj, isaFeature));
				}
			}
			monitor.worked(1);
			
			// The success status carries code 0; the result itself lives in the brand objects
			// added to the agent.
			return new Status(IStatus.OK, "com.ibm.esupport.remoteinstall", 0, Messages.getString("CASRollbackRunnable.0"), null);
		} finally {
			// done runs on every exit after beginTask, including cancel and error returns.
			monitor.done();
		}
	}
}
