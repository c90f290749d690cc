/*
 * Job variant for uninstall that lists the removable features already installed on one CAS agent,
 * instead of comparing them with the local repository. run probes the agent's contact port, gets
 * its feature service and reads the remote installed-feature list through the agent's install
 * helper, as CASRunnable does. Each remote identifier, except null ids and the agent's own
 * platform features, is matched by id and version on the local site; a feature not found there, or
 * any feature when there is no local site, becomes a DummyISAFeature. Visible agent features are
 * grouped by brand name into CASFeatureBrand nodes on the agent, and any failure logs it, removes
 * the agent from its parent set and returns an ErrorStatus.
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
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The operation value is passed to the parent but never read by this class's run, which always
 * lists the remote installed features.
 */
public class CASUninstallRunnable extends CASRunnable {

	protected static String className = "com.ibm.esupport.remoteinstall.ui.cas.uninstall.CASUninstallRunnable";
	/**
	 * Uses of logger inside this class resolve to this logger, named by the uninstall string, and
	 * not to CASRunnable's private one.
	 */
	protected static Logger logger = Logger.getLogger(className);

	/**
	 * CASUninstallRunnable
	 * 
	 * @param localSite
	 * @param agent
	 * @param operation
	 */
	public CASUninstallRunnable(ISARemoteSite localSite, CASAgent agent,
			int operation) {
		// The parent constructor supplies the job title that belongsTo matches against.
		super(localSite, agent, operation);
	}

	/**
	 * Executes this operation.
	 * 
	 * @param monitor
	 * @return IStatus
	 */
	@Override
	protected IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) {
		// Checked before beginTask, so a job canceled while queued does no network I/O.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		// Three units: feature service, remote list and list processing each report one; error
		// paths report whatever remains.
		monitor.beginTask(Messages.getString("CASRunnable.taskName", //$NON-NLS-1$
				new Object[] { this.getAgent().getAgent().getAgentLabel() }), 3);

		// A loopback IP is replaced by the host name for both the probe and the feature service
		// lookup.
		final String ipAddr = "127.0.0.1".equals(this.getAgent().getAgent().getIpAdddress()) ? 
				this.getAgent().getAgent().getHostName() : this.getAgent().getAgent().getIpAdddress();
		final int contactPort = this.getAgent().getAgent().getContactPort();

		try {
			FeatureServiceWsProvider featureService;
			ErrorStatus errorStatus;			

            // Seconds from the system property, default 30, turned into milliseconds: 30 becomes
            // 30000.
            int connectionTimeout = Integer.getInteger("com.ibm.esupport.remoteinstall.networktimeout", 30).intValue() * 1000; //$NON-NLS-1$
			
            // Test if the agent is reachable
            try {
            	
            	// A raw connect checks that the agent is reachable before the feature service
            	// call; the socket is closed whether or not connect succeeds.
            	Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(ipAddr, contactPort), connectionTimeout);
				} finally {
					socket.close();
				}

			} catch (UnknownHostException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.UnknownHostException", //$NON-NLS-1$
						new Object[] { this.getAgent().getAgent().getAgentLabel() });
				String solution = BaseMessages
						.getString("ISAInstallToCAS.UnknownHostException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.getAgent().getAgent()
						.getAgentLabel()
						+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				// Each removal locks the shared parent set, as in CASRunnable.run.
				synchronized (this.getAgent().getParent()) {
					// The parent set is fetched from the agent again on each use rather than held
					// in a local.
					this.getAgent().getParent().remove(this.getAgent());
				}
				// No unit has been reported yet, so all three are reported at once.
				monitor.worked(3);
				return errorStatus;
			} catch (SocketTimeoutException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.SocketTimeOutException", //$NON-NLS-1$
						new Object[] { this.getAgent().getAgent().getAgentLabel() });
				String solution = BaseMessages
						.getString("ISAInstallToCAS.SocketTimeOutException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.getAgent().getAgent()
						.getAgentLabel()
						+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (this.getAgent().getParent()) {
					this.getAgent().getParent().remove(this.getAgent());
				}
				monitor.worked(3);
				return errorStatus;
			} catch (SocketException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.SocketException", //$NON-NLS-1$
						new Object[] { this.getAgent().getAgent().getAgentLabel() });
				String solution = BaseMessages.getString("ISAInstallToCAS.SocketException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.getAgent().getAgent()
						.getAgentLabel()
						+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (this.getAgent().getParent()) {
					this.getAgent().getParent().remove(this.getAgent());
				}
				monitor.worked(3);
				return errorStatus;
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.IOException"); //$NON-NLS-1$
				String solution = BaseMessages.getString("ISAInstallToCAS.IOException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.getAgent().getAgent()
						.getAgentLabel()
						+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -3, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (this.getAgent().getParent()) {
					this.getAgent().getParent().remove(this.getAgent());
				}
				monitor.worked(3);
				return errorStatus;
			}


			monitor.subTask(Messages.getString("CASRunnable.getFeatureService")); //$NON-NLS-1$
			try {
				featureService = this.getAgent().getIsaInstall()
						.getFeatureService(ipAddr, this.getAgent().getAgent().getContactPort());
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.RepositoryException"); //$NON-NLS-1$
				String solution = BaseMessages
						.getString("ISAInstallToCAS.RepositoryException.solution"); //$NON-NLS-1$
				// Failures after the probe use code -1, while probe failures use -3, so callers
				// can tell the two apart by code.
				errorStatus = new ErrorStatus(this.getAgent().getAgent()
						.getAgentLabel()
						+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -1, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (this.getAgent().getParent()) {
					this.getAgent().getParent().remove(this.getAgent());
				}
				// Still nothing reported at this stage, so all three units are reported.
				monitor.worked(3);
				return errorStatus;
			}

			catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
				}
				String errMsg = BaseMessages.getString("ISAInstallToCAS.CommunicationException", //$NON-NLS-1$
						new Object[] { this.getAgent().getAgent().getAgentLabel() });
				String solution = BaseMessages
						.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
				errorStatus = new ErrorStatus(this.getAgent().getAgent()
						.getAgentLabel()
						+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
						"com.ibm.esupport.remoteinstall", -1, //$NON-NLS-1$
						(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
				synchronized (this.getAgent().getParent()) {
					this.getAgent().getParent().remove(this.getAgent());
				}
				monitor.worked(3);
				return errorStatus;
			}

			// Here cancellation is checked before the unit is reported, so a canceled job returns
			// without counting this step.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			monitor.worked(1);

			monitor.subTask(Messages.getString("CASRunnable.getRemoteFeatures")); //$NON-NLS-1$
			// No checked exception is caught around this call; any failure leaves run after
			// monitor.done().
			ArrayList remoteFeaturesList = this.getAgent().getIsaInstall()
					.getRemoteInstalledFeaturesList(featureService);

			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			monitor.worked(1);

			monitor.subTask(Messages.getString("CASUninstallRunnable.processList")); //$NON-NLS-1$
			// localSite may be null; then every lookup below yields null and each kept feature
			// becomes a placeholder.
			ISARemoteSite localSite = this.getLocalSite();
			TreeMap brandMap = new TreeMap();

			// Walks the remote list from its last index down to 0.
			for (int i = remoteFeaturesList.size(); --i > -1;) {
				UMVersionIdentifier vid = (UMVersionIdentifier) remoteFeaturesList
						.get(i);

				// The filter below uses substring matching, so an id such as com.ibm.lwi.core is
				// skipped as well as the exact prefixes; null ids are skipped entirely.
				String addonVersion = vid.getVersion();
				String addonPluginId = vid.getId();

				// Skip the agent's own platform features
				if (addonPluginId != null && addonPluginId.indexOf("com.ibm.lwi") ==-1  //$NON-NLS-1$
						&& addonPluginId.indexOf("com.tivoli.agent.feature") ==-1  //$NON-NLS-1$
						&& addonPluginId.indexOf("com.ibm.tivoli.cas.agent.feature") ==-1) //$NON-NLS-1$
				{
					IISAFeature feature;
	
					try {
						// Looked up by id and version strings, not by the identifier object as in
						// CASRunnable.
						feature = localSite == null ? null :
						 localSite.findISAFeatureByIdAndVersion(addonPluginId, addonVersion, monitor);
					} catch (ISAUpdateManagerException e) {
						if (logger.isLoggable(Level.SEVERE)) {
							logger.log(Level.SEVERE, "ISAUpdateManagerException", e); //$NON-NLS-1$
						}
						String errMsg = BaseMessages
								.getString("ISAInstallToCAS.ISAUpdateManagerException"); //$NON-NLS-1$
						String solution = BaseMessages
								.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
						errorStatus = new ErrorStatus(this.getAgent().getAgent()
								.getAgentLabel()
								+ "/" + this.getAgent().getAgent().getIpAdddress(), IStatus.ERROR, //$NON-NLS-1$
								"com.ibm.esupport.remoteinstall", -1, //$NON-NLS-1$
								(errMsg == null) ? "" : errMsg, solution, e); //$NON-NLS-1$
						synchronized (this.getAgent().getParent()) {
							this.getAgent().getParent().remove(this.getAgent());
						}
						// Two units are already reported, so one more completes the bar.
						monitor.worked(1);
						return errorStatus;
					}
	
					// Features missing from the local site get a placeholder
					IISAFeature feat = feature==null ? new DummyISAFeature(addonPluginId, addonVersion) : feature;
	
					// Real features and placeholders go through the same visibility check, so
					// whether a placeholder is shown depends on what DummyISAFeature reports.
					if (feat.isAgent() && !feat.isHiddenFeature()) {
						String brandName = feat.getBrandName();
						CASFeatureBrand brand = (CASFeatureBrand) brandMap.get(brandName);
	
						// brandMap is per run, so each brand name is created and appended to the
						// agent's brands list once in this run.
						if (brand == null) {
							brand = new CASFeatureBrand(brandName, this.getAgent());
							brandMap.put(brandName, brand);
							this.getAgent().getBrandsList().add(brand);
						}
	
						brand.getFeatureSet().add(new CASFeature(brand, feat));
	
					}
				}
			}

			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
			// The final unit is reported only if the job was not canceled during list processing.
			monitor.worked(1);

			// Success status with code 0 and a message of its own, distinct from the one the
			// parent class returns.
			return new Status(IStatus.OK, "com.ibm.esupport.remoteinstall", 0, Messages.getString("CASUninstallRunnable.1"), //$NON-NLS-1$ //$NON-NLS-2$
					null);
		} finally {
			// Closes the monitor on every return inside the try, including cancellations and error
			// statuses.
			monitor.done();
		}
	}
	
}
