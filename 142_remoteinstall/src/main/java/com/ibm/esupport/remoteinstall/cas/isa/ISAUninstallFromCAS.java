/*
 * Uninstalls the features in the inherited list from one remote common agent and then restarts the
 * agent, reporting progress on an Eclipse monitor. run obtains the agent's feature service and
 * uninstalls the features from last to first. It then calls cleanupAndRestart, which records the
 * agent's start time, requests a restart and polls until a later start time shows up or the wait
 * budget runs out. Each failure becomes an ErrorStatus with its own negative code, a restart that
 * cannot be confirmed becomes a WARNING, and cancellation at any checkpoint returns CANCEL_STATUS.
 */
package com.ibm.esupport.remoteinstall.cas.isa;

import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.cas.InstallToCAS;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.tivoli.agentmgr.resources.AgentManagerException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ISAUninstallFromCAS extends InstallToCAS {

	private static final String className = "com.ibm.esupport.remoteinstall.cas.ISAUninstallFromCAS";
	private static final Logger logger = Logger.getLogger(className);

	public ISAUninstallFromCAS(AgentBean agentBean, CommonAgentQueryServiceClient saq,
			AMClient amClient) {
		super(agentBean, saq, amClient);
		setHostName("127.0.0.1".equals(agentBean.getIpAdddress()) ? agentBean.getHostName()
				: agentBean.getIpAdddress());
		setHostLabel(agentBean.getAgentLabel());
		setHostIPAddress(agentBean.getIpAdddress());
		setPort(agentBean.getContactPort());

		setPushFiles(false);
		setUseRemoteURL(false);
		setConfigFile(RmConfig.getEPPropertiesFileName());
		// Runs only after every setter above has set the host, port, flags and config file.
		init();
	}

	/**
	 * 
	 * @param hostName
	 * @param port
	 * @param hostLabel
	 * @param configFile
	 * @param pushFiles
	 * @param uesRemoteUrl
	 * @param featuresList
	 *            list identifying the features(add-ons) to uninstall
	 * @param remoteSiteBaseUrl
	 *            URL for the update site the remodeCAs should use. ... "
	 *            http://XX:23452/"
	 */
	public ISAUninstallFromCAS(String hostName, int port, String hostLabel, String configFile,
			boolean pushFiles, boolean uesRemoteUrl, ArrayList<UMVersionIdentifier> featuresList,
			String remoteSiteBaseUrl) {
		// Hands every value to the superclass without the loopback substitution or the init() call
		// made by the other constructor.
		super(hostName, port, hostLabel, configFile, pushFiles, uesRemoteUrl, featuresList,
				remoteSiteBaseUrl);

	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		IStatus result = Status.OK_STATUS;
		// The monitor is dereferenced at once, so a null monitor throws; this early cancel return
		// happens before beginTask and outside the finally block.
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}

		List<UMVersionIdentifier> featuresList = getFeaturesList();
		// Work units: 1 for the service lookup, 1 per feature, 2 ticked inside cleanupAndRestart
		// and 1 after it; for 3 features that is 4+3=7.
		int totalWork = 4 + featuresList.size();
		monitor.beginTask(Messages.getString("ISAUninstallFromCAS.taskTitle", new Object[] { getHostLabel() }), totalWork);
		try {
			String errorMessage;
			String solution;
			
			monitor.subTask(Messages.getString("ISAUninstallFromCAS.getAddOnService"));
			FeatureServiceWsProvider feats = null;
			try {
				feats = getFeatureService(getHostIPAddress(),getPort());
			} catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				
				errorMessage = Messages.getString("ISAInstallToCAS.CommunicationException",
						new Object[] { getHostLabel() });
				solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");

				// Codes: -11/-12 for service lookup, -21 for an uninstall, -31/-51/-52 for the
				// restart phase, -41 for an unconfirmed restart. On each error path
				// worked(totalWork) reports the rest of the bar before returning.
				ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -11, errorMessage == null ? "" : errorMessage,
						solution,  e);
				monitor.worked(totalWork);
				return errorStatus;
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				errorMessage = Messages.getString("ISAInstallToCAS.RepositoryException");
				solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");

				ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -12, errorMessage == null ? "" : errorMessage,
						solution,  e);
				monitor.worked(totalWork);
				return errorStatus;
			}
			
			monitor.worked(1); totalWork--;
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// uninstall add-ons
			int listSZ = featuresList.size();
			// Goes in reverse order: for [A, B, C] it removes C, then B, then A. The first
			// FeatureServiceException ends the run, and features already removed stay removed.
			while (--listSZ > -1) {
				UMVersionIdentifier updateManagerVersionID = featuresList.get(listSZ);
				try {
					String featureVersion = updateManagerVersionID.getVersion();
					String featureID = updateManagerVersionID.getId();
					monitor
							.subTask(Messages.getString("ISAUninstallFromCAS.uninstallAdd-ons", new Object[] {
									featureID, featureVersion }));
					feats.uninstallFeature(featureID, featureVersion);
					monitor.worked(1); totalWork--;
				} catch (FeatureServiceException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
					
					errorMessage = Messages.getString("ISAInstallToCAS.FeatureServiceException",
							new Object[] { getHostLabel() });
					solution = Messages.getString("ISAInstallToCAS.FeatureServiceException.solution");

					ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -21, errorMessage == null ? "" : errorMessage,
								solution,  e) ;
					monitor.worked(totalWork);
					return errorStatus;
				}
			}
			
			monitor.subTask(Messages.getString("ISAInstallToCAS.cleanupAndrestart"));
			boolean startSuccess = false;
			try {
				try {
					// CommunicationException is handled here (-31), while RepositoryException and
					// AgentManagerException fall through to the outer catch (-51, -52).
					startSuccess = cleanupAndRestart(monitor);
				} catch (CommunicationException e) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, "Exception", e);
							
					errorMessage = Messages.getString("ISAInstallToCAS.CommunicationException",
							new Object[] { getHostLabel() });
					solution = Messages.getString("ISAInstallToCAS.CommunicationException.solution");
	
					ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -31, errorMessage == null ? "" : errorMessage,
								solution,  e);
					monitor.worked(totalWork);
					return errorStatus;
				}

				// false means cancellation, an interrupt or a timeout; checking the monitor again
				// separates a cancel from the other two, which become a WARNING.
				if (!startSuccess) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					errorMessage = Messages.getString("ISAInstallToCAS.restartFailed");
					solution = Messages.getString("ISAInstallToCAS.restartFailed.solution", new Object[] { getHostLabel()});
					ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.WARNING, "com.ibm.esupport.remoteinstall", -41, errorMessage == null ? "" : errorMessage,
							solution, null);
					monitor.worked(totalWork);
					return errorStatus;
				}
				
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				errorMessage = Messages.getString("ISAInstallToCAS.RepositoryException");
				solution = Messages.getString("ISAInstallToCAS.RepositoryException.solution");

				ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -51, errorMessage == null ? "" : errorMessage,
						solution,  e);
				monitor.worked(totalWork);
				return errorStatus;
			} catch (AgentManagerException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				errorMessage = Messages.getString("ISAInstallToCAS.AgentManagerException");
				solution = Messages.getString("ISAInstallToCAS.AgentManagerException.solution");

				ErrorStatus errorStatus = new ErrorStatus(getHostLabel(), IStatus.ERROR, "com.ibm.esupport.remoteinstall", -52, errorMessage == null ? "" : errorMessage,
						solution,  e);
				monitor.worked(totalWork);
				return errorStatus;
			}
			monitor.worked(1); totalWork--;

		} finally {
			// Runs on every return after beginTask, including the early error returns.
			monitor.done();
		}
		return result;
	}

	/**
	 * Expects queryAgent to return at least one agent with at least one operational status, since
	 * the first of each is indexed directly. The loop sleeps getWaitTime per pass until the total
	 * reaches getMaxWaitTime. Example: with a wait of 5000 and a maximum of 12000, it polls after
	 * 5000, 10000 and 15000, then stops.
	 */
	private boolean cleanupAndRestart(IProgressMonitor monitor) throws RepositoryException,
			CommunicationException, AgentManagerException {
		boolean startsuccess = false;

		// only reports the step; the install directory is not removed here
		monitor.subTask(Messages.getString("ISAInstallToCAS.removeRemoteInstallDir"));
		
		monitor.subTask(Messages.getString("ISAInstallToCAS.queryAgentForStartTime"));
		// get last start time
		// one agent, for one resource type CRD Rep mgr
		Date prevStartTime = queryAgent()[0].getAgentOperationalStatus()[0]
								.getTimeStarted();
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Last Boot Time " + prevStartTime);
		
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return false;
		}
		// push restart by API
		monitor.subTask(Messages.getString("ISAInstallToCAS.restartAgent"));
		restartEndPoint();
		monitor.worked(1);
		if (monitor.isCanceled()) {
			return false;
		}
		int timerCount = 0;
		monitor.subTask(Messages.getString("ISAInstallToCAS.waitForRestart"));
		while (timerCount < getMaxWaitTime()) {
			try {
				Thread.sleep(getWaitTime());
			} catch (InterruptedException ie) {
				// An interrupt ends the wait and is reported the same way as a restart that was
				// not confirmed.
				return false;
			}

			timerCount += getWaitTime();

			if (monitor.isCanceled()) {
				return false;
			}
			monitor.subTask(Messages.getString("ISAInstallToCAS.queryAgentForStartTime"));
			Date currentStartTime = queryAgent()[0].getAgentOperationalStatus()[0]
					.getTimeStarted();
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Current last boot time" + currentStartTime);
			
			if (monitor.isCanceled()) {
				return false;
			}
			// Compare with previous
			if (prevStartTime.compareTo(currentStartTime) < 0) {
				// restart = success
				timerCount = getMaxWaitTime();
				startsuccess = true;
			} else 
				monitor.subTask(Messages.getString("ISAInstallToCAS.waitForRestart"));
		}
		return startsuccess;
	}
}
