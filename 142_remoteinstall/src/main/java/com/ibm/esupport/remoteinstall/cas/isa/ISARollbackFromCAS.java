/*
 * Rolls a set of requested add-on features on one remote agent back to the exact versions asked
 * for, and reports progress and failures through an Eclipse job. Where a node holds several
 * versions of an add-on, the version that matches exactly is enabled and every other version is
 * disabled. Requested add-ons that are not settled that way are described in a site XML and sent
 * to the node, either pushed, sent through the agent service, or left at a remote site URL. The
 * features are then installed, the remote install directory is deleted and the endpoint restarted.
 * The restart counts as done only when the agent reports a newer start time. Each failing step
 * logs the exception and returns an ErrorStatus that carries a negative code, a message and a
 * solution text.
 */
package com.ibm.esupport.remoteinstall.cas.isa;

import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.FileMismatchException;
import com.ibm.esupport.filexfer.FileTransferServiceFactory;
import com.ibm.esupport.filexfer.IFileTransferService;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.sec.accounts.CredentialsUnavailableException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.tivoli.agentmgr.resources.AgentManagerException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ISARollbackFromCAS extends InstallToCAS {

	/**
	 * Only used to name the logger below.
	 */
	private static final String className = "com.ibm.esupport.remoteinstall.cas.ISARollbackFromCAS";
	/**
	 * Each catch block checks isLoggable before logging, so SEVERE records are built only when
	 * that level is enabled.
	 */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Host, query client and agent manager client are all handed to InstallToCAS, whose helpers
	 * this class calls for every remote operation.
	 */
	public ISARollbackFromCAS(AgentBean host, CommonAgentQueryServiceClient cas, AMClient am) {
		super(host, cas, am);
	}

	/**
	 * Runs the whole rollback as one job step. It returns OK_STATUS on success, including when no
	 * add-on needs installing, CANCEL_STATUS when the monitor is cancelled between steps, a
	 * WARNING status when the restart is not confirmed, and an ERROR status for any failure it
	 * catches.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		IStatus resultStatus = Status.OK_STATUS;
		/*
		 * Initialize things we will need later, and get the list of addons we want to
		 * install
		 */
		List addonsToAdjust = getFeaturesList();
		if (monitor.isCanceled())
			return Status.CANCEL_STATUS;
		// totalWork counts the progress units not yet reported: ten for the fixed steps plus one
		// per requested add-on. Each step subtracts what it reports, and each error path passes
		// the remainder to worked() so the bar fills before returning. With two add-ons it starts
		// at 12 and drops to 9 after the service, list and grouping steps.
		int totalWork = 10 + addonsToAdjust.size();
		String taskName = Messages.getString("ISARollbackFromCAS.taskName", new Object[] { this.getHostLabel() }); //$NON-NLS-1$
		monitor.beginTask(taskName, totalWork);
		try {
			monitor.subTask(Messages.getString("ISAInstallToCAS.getRemoteInstallService"));
			FeatureServiceWsProvider remoteInstallService = null;
			try {
				// The feature service is obtained by IP address and port. Everything after this
				// talks to the node through it, so a failure here ends the job before anything
				// changes.
				remoteInstallService = getFeatureService(getHostIPAddress(), getPort());
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				String msg = Messages.getString("ISAInstallToCAS.RepositoryException");
				String solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");
				// The message falls back to an empty string when the bundle lookup yields null,
				// while the solution text is passed as is. The same pattern repeats in every catch
				// below.
				resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
						-11, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
				monitor.worked(totalWork);
				return resultStatus;
			} catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				String msg = Messages.getString("ISAInstallToCAS.CommunicationException", new Object[] { this.getHostLabel() });
				String solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
				resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
						-12, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
				monitor.worked(totalWork);
				return resultStatus;
			}
			monitor.worked(1);
			totalWork--;
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			/* get a list of what is installed on the node */
			monitor.subTask(Messages.getString("ISAInstallToCAS.getAddonList"));
			// Returns UMVersionIdentifier entries, one per installed version, so one add-on id can
			// appear several times.
			ArrayList installedAddonList = getRemoteInstalledFeaturesList(remoteInstallService);
			monitor.worked(1);
			totalWork--;
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			monitor.subTask(Messages.getString("ISARollbackFromCAS.1"));
			/* organize addons that are installed by symbolic name */
			TreeMap filteredInstalledAddonList = new TreeMap();
			// Counting down from size walks the list last to first, so each per-id list holds
			// versions in reverse of the order returned.
			for (int index = installedAddonList.size(); --index >= 0;) {
				UMVersionIdentifier installedAddon = (UMVersionIdentifier) installedAddonList.get(index);
				// Groups installed versions by id. TreeMap orders its keys, so the ids must be
				// mutually comparable.
				ArrayList currentAddonList = (ArrayList)filteredInstalledAddonList.get(installedAddon.getId());
				if (currentAddonList==null) {
					currentAddonList = new ArrayList();
					filteredInstalledAddonList.put(installedAddon.getId(), currentAddonList);
				}
				currentAddonList.add(installedAddon);
			}
			monitor.worked(1);
			totalWork--;
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			monitor.subTask(Messages.getString("ISARollbackFromCAS.2"));
			/* go through each add on we want and try and find what is remotely installed */
			List requestedAddons = getFeaturesList();
			for (int index1 = requestedAddons.size(); --index1 >= 0;) {
				UMVersionIdentifier featureToAdjust = (UMVersionIdentifier) requestedAddons.get(index1);
				ArrayList installedFeatureList = (ArrayList)filteredInstalledAddonList.get(featureToAdjust.getId()); 
				// An add-on with no installed version is skipped here and stays in addonsToAdjust,
				// so it is pushed and installed later.
				if (installedFeatureList == null || installedFeatureList.isEmpty())
					continue;
				// only perform this operation on multiples
				if (installedFeatureList.size()>1) {
					// An add-on with exactly one installed version never reaches this loop, so it
					// also stays in addonsToAdjust and is installed again.
					for (int index2 = installedFeatureList.size(); --index2>=0;) {
						UMVersionIdentifier installedFeature = (UMVersionIdentifier) installedFeatureList.get(index2);
						// isPerfect decides the exact match. Each installed entry of the id is
						// then either enabled or disabled, so at most the matching versions stay
						// active.
						if (featureToAdjust.isPerfect(installedFeature)==true) {
							// we have found a match enable it
							try {
								// A failed enable is logged and the feature stays in
								// addonsToAdjust, so it is pushed and installed below; its progress
								// unit is reported only on success.
								remoteInstallService.enableFeature(installedFeature.getId(), installedFeature.getVersion());
								// This unit belongs to the add-on's share of totalWork. Add-ons
								// that are installed instead are covered by the fixed units of the
								// later steps.
								monitor.worked(1);
								totalWork--;
								// ok now remove it from this list so we don't try and install it again
								addonsToAdjust.remove(featureToAdjust);
							} catch (FeatureServiceException e) {
								if (logger.isLoggable(Level.SEVERE))
									logger.log(Level.SEVERE, "FeatureServiceException", e);
							}
						} else {
							// we not interested in this one disable it
							try {
								// A failed disable is only logged. The loop goes on, and the old
								// version may stay enabled next to the matched one.
								remoteInstallService.disableFeature(installedFeature.getId(), installedFeature.getVersion());
							} catch (FeatureServiceException e) {
								if (logger.isLoggable(Level.SEVERE))
									logger.log(Level.SEVERE, "FeatureServiceException", e);
							}
						}
						// Cancelling midway can leave some versions enabled and others disabled,
						// since nothing is rolled back.
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;
					}
				}
			}
			/* here we need to push the files that are not already present */
			if (!addonsToAdjust.isEmpty()) {
				// Copies the remaining add-ons in reverse order. Site XML generation and both
				// transfer methods receive this copy.
				ArrayList filteredAddonsToAdjust = new ArrayList(addonsToAdjust.size());
				for (int index3 = addonsToAdjust.size(); --index3>=0;) {
					UMVersionIdentifier addonToAdjust = (UMVersionIdentifier) addonsToAdjust.get(index3);
					filteredAddonsToAdjust.add(addonToAdjust);
				}
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				monitor.subTask(Messages.getString("ISAInstallToCAS.createSubAgentDirectory"));
				// Stays empty only on the error paths, which return, so siteURL below gets the
				// directory actually created on the node.
				String installDir = ""; //$NON-NLS-1$
				try {
					// The directory is created using the host label, while the service lookup and
					// the delete in cleanupAndRestart use the IP address.
					installDir = this.getandCreateISAInstallDirOnCAS(this.getHostLabel(), getPort());
				} catch (RepositoryException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					String msg = Messages.getString("ISAInstallToCAS.RepositoryException");
					String solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
							-21, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				} catch (CommunicationException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					String msg = Messages.getString("ISAInstallToCAS.CommunicationException", new Object[] { this.getHostLabel() });
					String solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
							-22, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				}
				monitor.worked(1);
				totalWork--;
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				monitor.subTask(Messages.getString("ISAInstallToCAS.transferFiles"));
				// Site XML and files are sent only when pushing, or when the remote URL is not
				// used. With a remote URL and no push, this block is skipped and the install reads
				// from getRemoteSiteURL().
				if (isPushFiles() || !isUseRemoteURL()) {
					String directoryXML = null;
					try {
						// Describes only the add-ons still to install, so enabled versions are not
						// reinstalled.
						directoryXML = generateSiteXML(filteredAddonsToAdjust);
					} catch (ISAUpdateManagerException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "Exception", e);
						String msg = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
						String solution = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-31, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(totalWork);
						return resultStatus;
					}
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					try {
						// A false return is a failure without an exception. The status is built
						// with a null cause and code -41.
						if (!pushSiteXML(directoryXML, monitor)) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "push of site.xml failed");
							String msg = Messages.getString("ISARollbackFromCAS.unableToPushSiteXML", new Object[] { this.getHostLabel() });
							String solution = Messages.getString("ISARollbackFromCAS.unableToPushSiteXML.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-41, (msg == null) ? "" : msg, solution, null); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						}
					} catch (FileMismatchException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "Exception", e);
						// Unlike the other branches, the exception's own message becomes the
						// status message.
						String msg = e.getMessage();
						String solution = Messages.getString("ISAInstallToCAS.FileMismatchException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-58, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(totalWork);
						return resultStatus;
					} catch (UnknownHostException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "Exception", e);
						String msg = Messages.getString("ISAInstallToCAS.UnknownHostException", new Object[] { this.getHostLabel() });
						String solution = Messages.getString("ISAInstallToCAS.UnknownHostException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-59, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(totalWork);
						return resultStatus;
					} catch (RepositoryException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "Exception", e);
						String msg = Messages.getString("ISAInstallToCAS.RepositoryException");
						String solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-510, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(totalWork);
						return resultStatus;
					} catch (CommunicationException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "Exception", e);
						String msg = Messages.getString("ISAInstallToCAS.CommunicationException", new Object[] { this.getHostLabel() });
						String solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-511, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(totalWork);
						return resultStatus;
					} catch (InterruptedException e) {
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "Exception", e);
						// An interrupted push is reported with the communication texts and the
						// same code as the branch above.
						String msg = Messages.getString("ISAInstallToCAS.CommunicationException", new Object[] { this.getHostLabel() });
						String solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-511, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(totalWork);
						return resultStatus;
					} catch (CredentialsUnavailableException e) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Exception", e);
						}
						String msg = Messages.getString("ISAInstallToCAS.AccessDeniedException", new Object[] { this.getHostLabel() });
						String solution = Messages.getString("ISAInstallToCAS.AccessDeniedException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						// These branches report a fixed six units instead of the remaining
						// totalWork. If the remainder is larger, the bar does not fill before
						// done() is called.
						monitor.worked(1 + 5);
						return resultStatus;
					} catch (AccessDeniedException e) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Exception", e);
						}
						String msg = Messages.getString("ISAInstallToCAS.AccessDeniedException", new Object[] { this.getHostLabel() });
						String solution = Messages.getString("ISAInstallToCAS.AccessDeniedException.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(1 + 5);
						return resultStatus;
					} catch (Throwable e) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, "Exception", e);
						}
						String msg = Messages.getString("ISAInstallToCAS.Generic");
						String solution = Messages.getString("ISAInstallToCAS.Generic.solution");
						resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
								-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
						monitor.worked(1 + 5);
						return resultStatus;
					}
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					// Pushing uses the file transfer service. Otherwise, when the remote URL is
					// not used, the files go through the agent service.
					if (this.isPushFiles()) {
						IFileTransferService fileTransferService = FileTransferServiceFactory
								.getFileTransferService(null);
						try {
							// An empty list is passed ahead of the add-on list, as in the
							// agent-service branch below.
							transferFiles(fileTransferService, monitor, new ArrayList(), filteredAddonsToAdjust);
						} catch (FileMismatchException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = e.getMessage();
							String solution = Messages
									.getString("ISAInstallToCAS.FileMismatchException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-68, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (UnknownHostException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.UnknownHostException",
									new Object[] { this.getHostLabel() });
							String solution = Messages
									.getString("ISAInstallToCAS.UnknownHostException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-69, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (com.ibm.esupport.client.update.core.ISAUpdateManagerException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
							String solution = Messages
									.getString("ISAInstallToCAS.ISAUpdateManagerException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-610, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (RepositoryException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.RepositoryException");
							String solution = Messages
									.getString("ISAInstallToCAS.RepositoryException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-611, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (CommunicationException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.CommunicationException",
									new Object[] { this.getHostLabel() });
							// This branch pairs the communication message with the repository
							// solution text.
							String solution = Messages
									.getString("ISAInstallToCAS.RepositoryException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-612, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (IOException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.IOException");
							String solution = Messages.getString("ISAInstallToCAS.IOException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (InterruptedException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.IOException");
							String solution = Messages.getString("ISAInstallToCAS.IOException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (CredentialsUnavailableException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.AccessDeniedException", new Object[] { this.getHostLabel() });
							String solution = Messages.getString("ISAInstallToCAS.AccessDeniedException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(1 + 5);
							return resultStatus;
						} catch (AccessDeniedException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.AccessDeniedException", new Object[] { this.getHostLabel() });
							String solution = Messages.getString("ISAInstallToCAS.AccessDeniedException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(1 + 5);
							return resultStatus;
						} catch (Throwable e) {
							if (logger.isLoggable(Level.SEVERE)) {
								logger.log(Level.SEVERE, "Exception", e);
							}
							String msg = Messages.getString("ISAInstallToCAS.Generic");
							String solution = Messages.getString("ISAInstallToCAS.Generic.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-613, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(1 + 5);
							return resultStatus;
						}
					} else {
						/*
						 * transfer the files using CAS
						 */
						try {
							// Its exception set differs from transferFiles: FileMismatch,
							// credential and access failures are not caught here, and nothing else
							// is caught as Throwable.
							transferFilesUsingCAS(new ArrayList(), filteredAddonsToAdjust);
						} catch (UnknownHostException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.UnknownHostException", new Object[] { this.getHostLabel() });
							String solution = Messages.getString("ISAInstallToCAS.UnknownHostException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-71, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (ISAUpdateManagerException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
							String solution = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-72, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (RepositoryException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.RepositoryException");
							String solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-73, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (CommunicationException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.CommunicationException", new Object[] { this.getHostLabel() });
							String solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-74, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						} catch (IOException e) {
							if (logger.isLoggable(Level.SEVERE))
								logger.log(Level.SEVERE, "Exception", e);
							String msg = Messages.getString("ISAInstallToCAS.IOException");
							String solution = Messages.getString("ISAInstallToCAS.IOException.solution");
							resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
									-75, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
							monitor.worked(totalWork);
							return resultStatus;
						}
					}
					// A single unit covers site XML and transfer together, whichever path was
					// taken.
					monitor.worked(1);
					totalWork--;
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
				}
				/* install the addons into the node */
				monitor.subTask(Messages.getString("ISAInstallToCAS.installAddons"));
				/*
				 * The site URL depends on whether the remote site is used or the files were
				 * placed in the install directory
				 */
				String siteURL = installDir;
				// The remote site URL replaces the install directory whenever the remote URL is
				// used, even if files were also pushed.
				if (isUseRemoteURL()) {
					siteURL = getRemoteSiteURL();
				}
				try {
					// Installs from the site in one call. The add-ons to install are the ones
					// described by the site XML and files sent above.
					remoteInstallService.installAllFeatures(siteURL, null);
				} catch (FeatureServiceException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					String msg = Messages.getString("ISAInstallToCAS.FeatureServiceException",
							new Object[] { this.getHostLabel() });
					String solution = Messages.getString("ISAInstallToCAS.FeatureServiceException.solution");
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
							-81, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				}
				monitor.worked(1);
				totalWork--;
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				/*
				 * Delete the remote install directory and restart the endpoint. A start time
				 * newer than the one before the restart shows that the endpoint came back.
				 */
				monitor.subTask(Messages.getString("ISAInstallToCAS.cleanupAndrestart"));
				boolean restarted = false;
				try {
					// Returns false on interruption, on cancellation, or when no newer start time
					// appears in time. Communication, agent manager and repository failures
					// surface as exceptions.
					restarted = cleanupAndRestart(monitor);
				} catch (CommunicationException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					String msg = Messages.getString("ISAInstallToCAS.CommunicationException",
							new Object[] { this.getHostLabel() });
					String solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
							-91, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				} catch (com.tivoli.agentmgr.resources.AgentManagerException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					String msg = Messages.getString("ISAInstallToCAS.AgentManagerException");
					String solution = Messages.getString("ISAInstallToCAS.AgentManagerException.solution");
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
							-112, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				} catch (RepositoryException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					String msg = Messages.getString("ISAInstallToCAS.RepositoryException");
					String solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall",
							-111, (msg == null) ? "" : msg, solution, e); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				}
				// Cancellation is checked first, so a cancel during the wait is reported as
				// cancelled rather than as a failed restart.
				if (!restarted) {
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					String msg = Messages.getString("ISAInstallToCAS.restartFailed");
					String solution = Messages.getString("ISAInstallToCAS.restartFailed.solution",
							new Object[] { this.getHostLabel() });
					// An unconfirmed restart is a WARNING, not an ERROR, because the features were
					// already installed.
					resultStatus = new ErrorStatus(this.getHostLabel(), IStatus.WARNING, "com.ibm.esupport.remoteinstall",
							-101, (msg == null) ? "" : msg, solution, null); //$NON-NLS-1$
					monitor.worked(totalWork);
					return resultStatus;
				}
				// cleanupAndRestart itself reported three units, after the delete, after the first
				// start-time query and after the restart, so they are taken off here. Example with
				// two pushed add-ons: 9, then 8 after the directory, 7 after transfer, 6 after
				// install, 3 here, and 2 after the next line, which done() closes.
				totalWork -= 3;
				/* restart succeeded */
				monitor.worked(1);
				totalWork--;
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
			}
		} finally {
			// In a finally block, so the monitor is closed on every return, whether success,
			// cancel or error.
			monitor.done();
		}
		// resultStatus is reassigned only just before an error return, so reaching this line
		// always yields OK_STATUS.
		return resultStatus;
	}

	/**
	 * Removes the remote install directory, restarts the agent and waits until it
	 * reports a newer start time.
	 *
	 * @param monitor
	 * @return true if the agent was restarted within the maximum wait time
	 * @throws RepositoryException
	 * @throws CommunicationException
	 * @throws com.tivoli.agentmgr.resources.AgentManagerException
	 */
	private boolean cleanupAndRestart(IProgressMonitor monitor)
			throws RepositoryException, CommunicationException, com.tivoli.agentmgr.resources.AgentManagerException {
		// Set only when a strictly newer start time is seen inside the wait loop.
		boolean restarted = false;
		monitor.subTask(Messages.getString("ISAInstallToCAS.removeRemoteInstallDir"));
		// The delete result is only logged. A failed delete does not stop the restart.
		boolean result = deleteISAInstallDirOnCAS(getHostIPAddress(), getPort());
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "result of delete dir" + result);
		}
		monitor.worked(1);
		if (monitor.isCanceled())
			return false;
		// figure out what the last start time was so
		// we can track whether we come back online
		monitor.subTask(Messages.getString("ISAInstallToCAS.queryAgentForStartTime"));
		// Baseline for detecting the restart. It reads the first agent's first operational status,
		// so the query must return at least one agent with at least one status, and the start time
		// must be non-null for the comparison below.
		Date previousLastStartTime = queryAgent()[0].getAgentOperationalStatus()[0].getTimeStarted();
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Last Boot Time " + previousLastStartTime);
		}
		monitor.worked(1);
		if (monitor.isCanceled())
			return false;
		// restart the endpoint
		monitor.subTask(Messages.getString("ISAInstallToCAS.restartAgent"));
		// Progress is reported right after the request. The loop below decides whether the
		// endpoint really came back.
		restartEndPoint();
		monitor.worked(1);
		if (monitor.isCanceled())
			return false;
		monitor.subTask(Messages.getString("ISAInstallToCAS.waitForRestart"));
		// Sleep until endpoint comes back on-line
		int totalSleep = 0;
		// Polls every getWaitTime() milliseconds until getMaxWaitTime() is reached. With 10000 and
		// 30000 it polls at most three times, after 10, 20 and 30 seconds. If the maximum is zero
		// or less, it never polls and returns false.
		while (totalSleep < getMaxWaitTime()) {
			try {
				// An interrupt ends the wait with false, which the caller reports as a failed
				// restart unless the monitor was also cancelled.
				Thread.sleep(getWaitTime());
			} catch (InterruptedException e) {
				return false;
			}
			// The sleep is added before the query, so the last poll happens exactly at the limit.
			// A wait time above the maximum still gives one poll.
			totalSleep += getWaitTime();
			if (monitor.isCanceled())
				return false;
			// get the agent bean.
			monitor.subTask(Messages.getString("ISAInstallToCAS.queryAgentForStartTime"));
			// Queried afresh on every pass. An unreachable agent raises CommunicationException,
			// which propagates and ends the wait.
			Date currentStartTime = queryAgent()[0].getAgentOperationalStatus()[0].getTimeStarted();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Current last boot time" + currentStartTime);
			}
			if (monitor.isCanceled())
				return false;
			// compare result with result from before restart call
			if (previousLastStartTime.compareTo(currentStartTime) < 0) {
				// Forcing the counter to the limit makes the loop exit at its next test, so the
				// continue skips the subtask reset.
				totalSleep = getMaxWaitTime();
				restarted = true;
				continue;
			}
			// put back what we had
			monitor.subTask(Messages.getString("ISAInstallToCAS.waitForRestart"));
		}
		return restarted;
	}
	
	/**
	 * Joins the localized message of the throwable and each cause down the chain with ":". A top
	 * error "a" caused by "b" caused by "c" gives "a:b:c". A null message shows as "null" at any
	 * depth. The throwable must not be null.
	 */
	public static String getExceptionMessageRecursive(final Throwable throwable) {
		StringBuffer buffer = new StringBuffer(String.valueOf(throwable.getLocalizedMessage()));
		for (Throwable currentThrowable = throwable.getCause(); currentThrowable != null; currentThrowable = currentThrowable.getCause()) {
			buffer.append(":");
			buffer.append(currentThrowable.getLocalizedMessage());
		}
		
		return buffer.toString();
	}
	
}
