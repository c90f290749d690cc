/*
 * Builds, for one CAS agent, the tree of feature brands that can be installed on it or updated
 * there, run either as an Eclipse job or as a plain Runnable. run(IProgressMonitor) first probes
 * the agent's contact port with a socket, then gets its feature service through the agent's
 * install helper, reads the features installed remotely and those available on the local site, and
 * picks the versions to offer according to the operation. Each picked version is looked up on the
 * local site and, if it is a visible agent feature, added under a CASFeatureBrand in the agent's
 * brand list. A failure at any step is logged, removes the agent from its parent set and returns
 * an ErrorStatus.
 */
package com.ibm.esupport.remoteinstall.ui.job;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeature;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASFeatureBrand;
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
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CASRunnable extends Job implements Runnable {

	/**
	 * The logger is named by this string, not by the class object, so log configuration must use
	 * this exact name.
	 */
	private static String className = "com.ibm.esupport.remoteinstall.ui.cas.CASRunnable";
	private static final Logger logger = Logger.getLogger(className);

	/**
	 *
	 * The CASAgent agent.
	 * 
	 **/
	private final CASAgent agent;

	/**
	 *
	 * The local site.
	 * 
	 **/
	private final ISARemoteSite localSite;

	/**
	 *
	 * The operation type: 0 - install 1 - update 2 - rollback 3 - uninstall.
	 * 
	 **/
	private final int operation;

	/**
	 *
	 * The job title
	 * 
	 **/
	private final String title;

	/**
	 *
	 * Install operation
	 * 
	 **/
	public static final int INSTALL_OPERATION = 0;

	/**
	 *
	 * Update operation
	 * 
	 **/
	public static final int UPDATE_OPERATION = 1;

	/**
	 *
	 * Rollback operation
	 * 
	 **/
	public static final int ROLLBACK_OPERATION = 2;

	/**
	 *
	 * Uninstall operation
	 * 
	 **/
	public static final int UNINSTALL_OPERATION = 3;

	/**
	 * CASRunnable
	 * 
	 * @param localSite
	 * @param agent
	 * @param operation
	 */
	public CASRunnable(ISARemoteSite localSite, CASAgent agent, int operation) {
		// The same localized title names the job and is kept in the title field, because belongsTo
		// matches job families against it.
		super(Messages.getString("CASRunnable.CASRunnable.jobTitle"));
		this.title = Messages.getString("CASRunnable.CASRunnable.jobTitle");
		this.localSite = localSite;
		this.agent = agent;
		this.operation = operation;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Runs the job body synchronously on the calling thread, with a fresh NullProgressMonitor
		// that starts uncanceled, and discards the returned status.
		this.run(new NullProgressMonitor());
	}

	/**
	 * Executes this operation.
	 * 
	 * @param monitor
	 * @return IStatus
	 */
	protected IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) {
		// Checked before any work, so a job canceled while still queued makes no network call.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// Five units in all: feature service, remote list, local repository, selection and
		// categorization each report one; error paths report whatever is still left, so the bar
		// always ends full.
		monitor.beginTask(Messages.getString("CASRunnable.taskName", //$NON-NLS-1$
				new Object[] { this.agent.getAgent().getAgentLabel() }), 5);

		// A loopback address is useless from this machine's side, so the agent's host name is used
		// instead; ipAddr feeds both the socket probe and the feature service lookup.
		final String ipAddr = "127.0.0.1".equals(this.agent.getAgent().getIpAdddress()) ? 
				this.agent.getAgent().getHostName() : this.agent.getAgent().getIpAdddress();
		final int contactPort = this.agent.getAgent().getContactPort();

		try {
			ErrorStatus errorStatus;
            // The system property is in seconds and defaults to 30, so connectionTimeout is 30000
            // ms unless the property is set; for example, a value of 45 gives 45000 ms.
            int connectionTimeout = Integer.getInteger("com.ibm.esupport.remoteinstall.networktimeout", 30).intValue() * 1000; //$NON-NLS-1$

            // The parent set is taken once here, and the synchronized blocks below lock this same
            // shared set when removing the agent.
            final Set agentSet = this.agent.getParent();
			
            // Test if the agent is reachable
            try {
            	
            	// A bare connect decides early whether the agent is reachable at all, before the
            	// web service lookup; the socket is closed in finally whether connect succeeds or
            	// throws.
            	Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(ipAddr, contactPort), connectionTimeout);
				} finally {
					socket.close();
				}

			} catch (UnknownHostException e) {
				// The catch clauses run from specific to general: SocketTimeoutException and
				// SocketException are both IOExceptions, so each one gets its own message only
				// because it is caught before the IOException clause.
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.UnknownHostException", //$NON-NLS-1$
						new Object[] { this.agent.getAgent().getAgentLabel() });
				String solution = BaseMessages
						.getString("ISAInstallToCAS.UnknownHostException.solution"); //$NON-NLS-1$
				// The status source is "label/ip" built from the agent's recorded IP, even when
				// the host name was used to connect; code -3 marks every failure in this method.
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				// Removing the agent from the shared parent set under its lock means a failed
				// agent no longer shows up in the tree.
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				// No unit has been reported yet, so all five are reported at once to complete the
				// bar.
				monitor.worked(5);
				return errorStatus;
			} catch (SocketTimeoutException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException", //$NON-NLS-1$
						new Object[] { this.agent.getAgent().getAgentLabel() });
				String solution = BaseMessages
						.getString("ISAInstallToCAS.SocketTimeOutException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				monitor.worked(5);
				return errorStatus;
			} catch (SocketException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.SocketException", //$NON-NLS-1$
						new Object[] { this.agent.getAgent().getAgentLabel() });
				String solution = BaseMessages.getString("ISAInstallToCAS.SocketException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				monitor.worked(5);
				return errorStatus;
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				// Unlike the other probe errors, the generic IOException message takes no agent
				// label argument.
				String errMsg = BaseMessages.getString("ISAInstallToCAS.IOException"); //$NON-NLS-1$
				String solution = BaseMessages.getString("ISAInstallToCAS.IOException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				monitor.worked(5);
				return errorStatus;
			}

			monitor.subTask(Messages.getString("CASRunnable.getFeatureService")); //$NON-NLS-1$
			FeatureServiceWsProvider featureService;

			try {
				// The port is read again from the agent, so it is the same value as contactPort.
				featureService = this.agent.getIsaInstall()
						.getFeatureService(ipAddr, this.agent.getAgent().getContactPort());
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.RepositoryException"); //$NON-NLS-1$
				String solution = BaseMessages
						.getString("ISAInstallToCAS.RepositoryException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				monitor.worked(5);
				return errorStatus;
			}

			catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.CommunicationException", //$NON-NLS-1$
						new Object[] { this.agent.getAgent().getAgentLabel() });
				String solution = BaseMessages
						.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				monitor.worked(5);
				return errorStatus;
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			monitor.subTask(Messages.getString("CASRunnable.getRemoteFeatures")); //$NON-NLS-1$
			// No checked exception is caught around this call, so any failure here propagates out
			// of run after monitor.done().
			ArrayList remoteFeaturesList = this.agent.getIsaInstall()
					.getRemoteInstalledFeaturesList(featureService);

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			monitor.worked(1);
			ArrayList idsToUpdate = new ArrayList();

			monitor.subTask(Messages.getString("CASRunnable.getLocalRepository")); //$NON-NLS-1$
			IISAFeature[] availableFeatures;
			try {
				// The monitor is also passed to the local site, so that call may report its own
				// progress and cancellation against it.
				availableFeatures = this.localSite.getAvailableFeatures(true, false, monitor);
			} catch (ISAUpdateManagerException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages
						.getString("ISAInstallToCAS.ISAUpdateManagerException"); //$NON-NLS-1$
				String solution = BaseMessages
						.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.agent.getAgent()
						.getAgentLabel()
						+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (agentSet) {
					agentSet.remove(this.agent);
				}
				// Two units are done at this point, so three more fill the bar.
				monitor.worked(3);
				return errorStatus;
			}
			monitor.worked(1);
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// Holds the versioned identifiers of the local features; the selection methods compare
			// it against the remote list.
			List localFeaturesList = new ArrayList(availableFeatures.length);

			monitor.subTask(Messages.getString("CASRunnable.determineUpdateInstall")); //$NON-NLS-1$

			// The loop counts down, so localFeaturesList holds the identifiers in reverse array
			// order.
			for (int i = availableFeatures.length; --i >= 0;) {
				IISAFeature isaFeature = availableFeatures[i];
				localFeaturesList.add(isaFeature.getVersionedIdentifier());
			}

			// Only install and update select anything; for rollback, uninstall or any other value,
			// idsToUpdate stays empty and the job returns OK with no brands added.
			if (this.operation == INSTALL_OPERATION) {
				idsToUpdate.addAll(this.agent.getIsaInstall()
						.getNewInstallFeaturesList(remoteFeaturesList, localFeaturesList));

			} else if (this.operation == UPDATE_OPERATION) {

				idsToUpdate.addAll(this.agent.getIsaInstall()
						.getUpgradeFeaturesList(remoteFeaturesList, localFeaturesList));

			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			monitor.worked(1);

			// brandMap is local to this run and maps each brand name to the brand created for it,
			// so features with the same brand name share one CASFeatureBrand.
			TreeMap brandMap = new TreeMap();
			monitor.subTask(Messages.getString("CASRunnable.categorizeAddon")); //$NON-NLS-1$

			// The loop walks idsToUpdate backwards, from its last index down to 0.
			for (int i = idsToUpdate.size(); --i > -1;) {
				UMVersionIdentifier vid = (UMVersionIdentifier) idsToUpdate.get(i);

				IISAFeature feature;
				try {
					feature = this.localSite.findISAFeatureByPluginVersionID(vid, monitor);
				} catch (ISAUpdateManagerException e) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "ISAUpdateManagerException", e); //$NON-NLS-1$
					}
					String errMsg = BaseMessages
							.getString("ISAInstallToCAS.ISAUpdateManagerException"); //$NON-NLS-1$
					String solution = BaseMessages
							.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
					errorStatus = new ErrorStatus(this.agent.getAgent()
							.getAgentLabel()
							+ "/" + this.agent.getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
							"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
							(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
					synchronized (agentSet) {
						agentSet.remove(this.agent);
					}
					// Four units are done here, so one more completes the bar.
					monitor.worked(1);
					return errorStatus;
				}

				// Only agent features that are not hidden are offered; any others are looked up
				// and then dropped.
				if (feature.isAgent() && !feature.isHiddenFeature()) {
					String brandName = feature.getBrandName();
					CASFeatureBrand brand = (CASFeatureBrand) brandMap.get(brandName);

					// The first feature of a brand creates that brand and appends it to the
					// agent's brands list, so each brand name is added once per run however many
					// features it has.
					if (brand == null) {
						brand = new CASFeatureBrand(brandName, this.agent);
						brandMap.put(brandName, brand);
						this.agent.getBrandsList().add(brand);
					}

					brand.getFeatureSet().add(new CASFeature(brand, feature));
				}
			}

			monitor.worked(1);

			// Reaching this point means every step succeeded; code 0 with no exception.
			return new Status(IStatus.OK, "com.ibm.esupport.remoteinstall", 0, Messages.getString("CASRunnable.0"), //$NON-NLS-1$ //$NON-NLS-2$
					null);
		} finally {
			// Runs on every return inside the try, including cancellations and error statuses, so
			// the monitor is always closed once beginTask has been called.
			monitor.done();
		}
	}

	/**
	 * @return Returns the agent.
	 */
	public CASAgent getAgent() {
		return this.agent;
	}

	/**
	 * @return Returns the localSite.
	 */
	public ISARemoteSite getLocalSite() {
		return this.localSite;
	}

	/**
	 * @return Returns the operation.
	 */
	public int getOperation() {
		return this.operation;
	}

	/**
	 * @param family
	 * @return boolean
	 */
	public boolean belongsTo(Object family) {
		// Matches either the job title or any String that occurs in this class's package name. For
		// example, "remoteinstall" matches every job in com.ibm.esupport.remoteinstall.ui.job. If
		// the title does not match, a non-String or null family does not belong.
		if (this.title.equals(family)
				|| (family instanceof String && this.getClass().getPackage().getName().indexOf((String) family) != -1)) {
			return true;
		}
		return false;
	}

}
