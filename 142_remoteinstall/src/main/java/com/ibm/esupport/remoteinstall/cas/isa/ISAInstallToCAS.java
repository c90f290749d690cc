/*
 * Installs or updates add-on features on a remote common agent, as a job whose run method walks a
 * fixed sequence of steps and turns each caught failure into an ErrorStatus with its own negative
 * code. The sequence opens the local repository and the agent's feature service, reads what the
 * agent already has, installs core services unless an agent-base feature is present, resolves
 * dependencies against the local repository, and splits the result into updates and new installs.
 * It then creates an install directory on the agent, ships a site.xml and the feature files, asks
 * the feature service to install or update each requested feature, deletes the directory and
 * restarts the agent. The update flag given at construction picks between updating and installing
 * in the feature step. Progress is counted in 13 units, and the failure paths before the restart
 * report the units still outstanding, so the bar reaches its total. Cancellation is checked
 * between steps and ends the job with CANCEL_STATUS.
 */
package com.ibm.esupport.remoteinstall.cas.isa;

import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.FileMismatchException;
import com.ibm.esupport.filexfer.FileTransferServiceFactory;
import com.ibm.esupport.filexfer.IFileTransferService;
import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.UnsatisfiedDependencyException;
import com.ibm.esupport.remoteinstall.cas.CASUMVersionIdentifier;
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
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * The agent bean and the two clients are handed to InstallToCAS. Host label, address, port,
 * feature list, wait times and the transfer and restart helpers used below are all inherited.
 */
public class ISAInstallToCAS extends InstallToCAS {

	/**
	 * Used as the logger name and as the source class passed to entering and exiting.
	 */
	static private String className = "com.ibm.esupport.remoteinstall.cas.ISAInstallToCAS";
	protected static Logger logger = Logger.getLogger(className);
	/**
	 * When true, the feature step calls updateFeature for each requested feature; when false, it
	 * calls installFeature.
	 */
	boolean update;
	
	//CONSTRUCTORS
	public ISAInstallToCAS(AgentBean bean, CommonAgentQueryServiceClient queryClient, AMClient amClient, boolean update) {
		super(bean,queryClient, amClient);
		// Fixed for the lifetime of the job; run reads it only in the feature step.
		this.update = update;
	}
	
	public IStatus run(IProgressMonitor progressMonitor) {
		logger.entering(className, "run", progressMonitor);

		// Every path that assigns status returns at once. Reaching the end of run therefore
		// returns OK_STATUS.
		IStatus status = Status.OK_STATUS;
		String messageText;

		/* check if job has been canceled */
		if (progressMonitor != null && progressMonitor.isCanceled())
			return Status.CANCEL_STATUS;
		/* the progress monitor can be null */
		if (progressMonitor == null)
			progressMonitor = new NullProgressMonitor();

		
		// Units reported per completed step. Failure paths subtract completed steps times this
		// value from numTasks to get the units still owed.
		int scalefactor = 1;
		
		// The finally block calls done on every return inside, including errors and cancellations.
		// The cancel check above sits outside it, so a job that is already canceled returns
		// without beginTask or done.
		try {
			// one unit per step below, plus three for the steps of the agent restart
			int numTasks = 13;
			// The task name carries the host label so the progress view shows which agent is being
			// handled.
			progressMonitor.beginTask(Messages.getString("ISAInstallToCAS.taskName",new Object[]{getHostLabel()}), numTasks);
			
			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.getLocalRepository"));
			ISARemoteSite localRepository;
			try {
				// The local repository supplies the features: it is used for the core-services
				// install and for dependency lookup.
				localRepository = getLocalISARepository();
			} catch (ISAUpdateManagerException e) {
				/* Exception #: -1 ISAUpdateManagerException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception obtainig local site", e.getMessage());
				messageText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
				String solutionText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-1,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);

				// Nothing has been reported yet, so all 13 units are reported here to fill the bar
				// before returning.
				progressMonitor.worked(numTasks);
				return status;
			}
			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			//2.
			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.getRemoteInstallService"));
			FeatureServiceWsProvider remoteFS  = null; 
			
			try{	
				// The feature service is reached at the agent's IP address and port. It is used to
				// list installed features, to install core services and, at the end, to install or
				// update each feature.
				remoteFS = getFeatureService(getHostIPAddress(), getPort());
			} catch (RepositoryException e) {/*21 Repository excption*/
				/* Exception #: -21 RepositoryException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.RepositoryException");
				String solutionText = Messages.getString("ISAInstallToCAS.RepositoryException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-21,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);

				// One unit is already done, so 12 more fill the bar to 13.
				progressMonitor.worked(numTasks -1);
				return status;
			} catch (CommunicationException e) {/*22 CommunicationException*/
				/* Exception #: -22 CommunicationException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.CommunicationException",new Object[]{ getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-22,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);

				progressMonitor.worked(numTasks -1);
				return status;
			}

			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			//3.
			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.getAddonList"));
			// This list is read three times: by the core-services check, by dependency resolution
			// and by the update/new-install split.
			ArrayList remotedInstalledFeatures = getRemoteInstalledFeaturesList(remoteFS);
			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.checkAndInstallCore"));
			try {
				// Core services are installed only when no installed feature id contains the
				// agent-base name.
				installCoreServicesX(remotedInstalledFeatures,remoteFS,localRepository,progressMonitor);
			} catch (ISAUpdateManagerException e) {
				/*33 ISA update exception*/
				/* Exception #: -33 ISAUpdateManagerException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
				String solutionText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-33,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);	

				// Three steps (repository, service, add-on list) are done, so 13 - 3 = 10 units
				// complete the bar.
				progressMonitor.worked(numTasks-scalefactor*3);
				return status;
			}
			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// Fetched once here and used only in the transfer step. A null result there routes the
			// files through CAS.
			IFileTransferService fts = FileTransferServiceFactory.getFileTransferService(null);

			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.resolveDependency"));
			List installFeaturesList = new ArrayList();
			// The copy is taken before handleDependency runs, so it holds only what was requested,
			// not the added dependencies. Only these features are passed to the feature service in
			// the install loop, while site.xml and the transfers use installFeaturesList.
			ArrayList requestedFeatures = new ArrayList(getFeaturesList());
			try {
				installFeaturesList = handleDependency(remotedInstalledFeatures,progressMonitor,localRepository);
				// With nothing requested, handleDependency filled the list from the local
				// repository, so those features are the ones to install.
				if (requestedFeatures.isEmpty())
					requestedFeatures.addAll(installFeaturesList);
			} catch (ISAUpdateManagerException e) {
				//Exception #: -41 ISAUpdateManagerException 
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
				String solutionText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-41,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				// Four steps are done, so 13 - 4 = 9 units remain; the
				// UnsatisfiedDependencyException branch below uses the same count.
				progressMonitor.worked(numTasks-scalefactor*4);
				return status;
			}catch (UnsatisfiedDependencyException e) {
				//Exception #: -41 UnsatisfiedDependencyException 
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "UnsatisfiedDependencyException", e);
				messageText = Messages.getString("ISAInstallToCAS.UnsatisfiedDependencyException");
				// The solution text names the unresolved feature as "id - version", taken from the
				// exception.
				String solutionText = Messages.getString("ISAInstallToCAS.UnsatisfiedDependencyException.solution", new Object[]{ e.getUmvid().getId()+" - "+e.getUmvid().getVersion()}); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-41,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*4);
				return status;
			} 
			

			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.distinguishInstallandUpdate"));
			// Both lists are computed from the same resolved list against what the agent reports
			// as installed. They are passed together to whichever transfer routine runs.
			ArrayList requireUpdate = getUpgradeFeaturesList(remotedInstalledFeatures,installFeaturesList);
			ArrayList requireInstall = getNewInstallFeaturesList(remotedInstalledFeatures,installFeaturesList);
			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}			

			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.createSubAgentDirectory"));
			
			String remoteInstallDir = null;

			try {
				// The directory created here serves as the site URL when no remote URL is used,
				// and cleanupAndRestart deletes it afterwards.
				remoteInstallDir = getandCreateISAInstallDirOnCAS(getHostIPAddress(), getPort());
			} catch (RepositoryException e) {/* 51 Repository excption*/
				/* Exception #: -51 RepositoryException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.RepositoryException");
				String solutionText = Messages.getString("ISAInstallToCAS.RepositoryException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-51,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				// Six steps are done, so 13 - 6 = 7 units remain.
				progressMonitor.worked(numTasks-scalefactor*6);
				return status;
			} catch (CommunicationException e) {/*52 CommunicationException*/
				/* Exception #: -52 CommunicationException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.CommunicationException",new Object[]{ getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-52,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*6);
				return status;
			}
			progressMonitor.worked(scalefactor);


			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.transferFiles"));
			try {
				// Files go to the agent when pushing is requested or when no remote URL is used.
				// With a remote URL and no push, nothing is transferred, and the features are
				// installed straight from getRemoteSiteURL.
				if(isPushFiles() || !isUseRemoteURL()){ 
					// The site.xml lists installFeaturesList, which holds the requested features
					// plus their dependencies, and it is pushed before any feature files.
					if(!pushSiteXML(generateSiteXML(installFeaturesList) , progressMonitor)){
						if (logger.isLoggable(Level.SEVERE))
							logger.log(Level.SEVERE, "push of site.xml failed");
						messageText = Messages.getString("ISARollbackFromCAS.unableToPushSiteXML",new Object[]{getHostLabel()});
						String solutionText = Messages.getString("ISARollbackFromCAS.unableToPushSiteXML.solution"); //$NON-NLS-1$
						status = new ErrorStatus(
								getHostLabel(),
								IStatus.ERROR,
								"com.ibm.esupport.remoteinstall",			//pluginid,
								-41,						//code,
								messageText == null ? "" : messageText,
								solutionText, null);	
						// Seven steps are done, so 13 - 7 = 6 units remain; every failure branch
						// of this step reports the same count.
						progressMonitor.worked(numTasks-scalefactor*7);
						return status;
					}
					/* without a file transfer service the files are pushed through CAS */
					if(isPushFiles() && fts != null){
						transferFiles(fts,  progressMonitor, requireUpdate,  requireInstall);
					}else{
						transferFilesUsingCAS(requireUpdate,requireInstall);
					}
				}
			}catch (FileMismatchException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				// The message comes from the exception itself rather than the message bundle.
				messageText = e.getMessage();
				String solutionText = Messages.getString("ISAInstallToCAS.FileMismatchException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-68,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);	
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
				
			} catch(UnknownHostException e){
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.UnknownHostException",new Object[]{ getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.UnknownHostException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-69,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);	
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			}catch (ISAUpdateManagerException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException");
				String solutionText = Messages.getString("ISAInstallToCAS.ISAUpdateManagerException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-610,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);	
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.RepositoryException");
				String solutionText = Messages.getString("ISAInstallToCAS.RepositoryException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-611,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			} catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.CommunicationException",new Object[]{ getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-612,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.IOException");
				String solutionText = Messages.getString("ISAInstallToCAS.IOException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-613,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			}catch (InterruptedException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.IOException");
				String solutionText = Messages.getString("ISAInstallToCAS.IOException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-613,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			}catch (CredentialsUnavailableException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.AccessDeniedException",new Object[]{ getHostLabel()});//Credential Unavailable to transfer file
				String solutionText = Messages.getString("ISAInstallToCAS.AccessDeniedException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-613,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			}catch (AccessDeniedException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.AccessDeniedException",new Object[]{ getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.AccessDeniedException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-613,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
				
			}catch (Throwable e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.Generic");
				String solutionText = Messages.getString("ISAInstallToCAS.Generic.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-613,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				progressMonitor.worked(numTasks-scalefactor*7);
				return status;
			}
			progressMonitor.worked(scalefactor);
				/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.installAddons"));
			String siteURL = null;
			// With a remote URL the agent installs from that site; otherwise it installs from the
			// directory just filled on the agent.
			if(isUseRemoteURL())
				siteURL = getRemoteSiteURL(); 
			else //use remote Dir on CAS to install features
				siteURL = remoteInstallDir;
			try{
				System.out.println(requestedFeatures.size());
				// Walks the list from last to first: for three entries i takes 2, 1, 0.
				for (int i = requestedFeatures.size(); --i >= 0;) {
					// Entries are UMVersionIdentifier, whether they came from getFeaturesList or
					// were copied from installFeaturesList.
					UMVersionIdentifier pvid = (UMVersionIdentifier) requestedFeatures.get(i);
					if(update){
						remoteFS.updateFeature(pvid.getId(), pvid.getVersion(), siteURL);
					}else {
						// An install passes one extra argument, given as null, that an update does
						// not take.
						remoteFS.installFeature(pvid.getId(), pvid.getVersion(), siteURL,  null);
					}
				}
			}catch (FeatureServiceException e) {
				/* Exception #: -71 FeatureServiceException */
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.FeatureServiceException",new Object[]{getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.FeatureServiceException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-71,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);
				// Eight steps are done, so 13 - 8 = 5 units remain. A failure stops the loop, so
				// features earlier in the loop may already be installed.
				progressMonitor.worked(numTasks-scalefactor*8);
				return status;
			}

			progressMonitor.worked(scalefactor);
			
			
			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.cleanupAndrestart"));
			
			try {
				// A false result means either cancellation or no restart seen within the wait
				// limit, and isCanceled tells the two apart.
				if(!cleanupAndRestart(progressMonitor)){
					if(progressMonitor.isCanceled())
						return Status.CANCEL_STATUS;
					else{
						messageText = Messages.getString("ISAInstallToCAS.restartFailed");
						String solutionText = Messages.getString("ISAInstallToCAS.restartFailed.solution",new Object[]{getHostLabel()}); //$NON-NLS-1$
						status = new ErrorStatus(
								getHostLabel(),
								IStatus.WARNING,
								"com.ibm.esupport.remoteinstall",			//pluginid,
								-81,						//code,
								messageText == null ? "" : messageText,
								solutionText, null);		
					}
					
					// Only one unit is added here. The total depends on how many of its three
					// units cleanupAndRestart reported before stopping.
					progressMonitor.worked(scalefactor);
					return status;
				}
				
			} catch (RepositoryException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.RepositoryException");
				String solutionText = Messages.getString("ISAInstallToCAS.RepositoryException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-91,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);	

				progressMonitor.worked(scalefactor);
				return status;
			} catch (AgentManagerException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.AgentManagerException");
				String solutionText = Messages.getString("ISAInstallToCAS.AgentManagerException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-92,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);

				progressMonitor.worked(scalefactor);
				return status;
			} catch (CommunicationException e) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "Exception", e);
				messageText = Messages.getString("ISAInstallToCAS.CommunicationException",new Object[]{ getHostLabel()});
				String solutionText = Messages.getString("ISAInstallToCAS.CommunicationException.solution"); //$NON-NLS-1$
				status = new ErrorStatus(
						getHostLabel(),
						IStatus.ERROR,
						"com.ibm.esupport.remoteinstall",			//pluginid,
						-93,						//code,
						messageText == null ? "" : messageText,
						solutionText, e);

				progressMonitor.worked(scalefactor);
				return status;
			}
			progressMonitor.worked(scalefactor);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// Logged only on this path; the error and cancel returns above skip the exiting
			// record.
			logger.exiting(className, "run", status);
			return status;
		}
		finally {
			progressMonitor.done();
		}
	
	}

	/**
	 * Deletes the install directory, records the agent's start time, restarts the agent and polls
	 * until a later start time appears. Each of the first three stages reports one unit. Returns
	 * false on cancellation, interruption or timeout.
	 */
	private boolean cleanupAndRestart(IProgressMonitor progressMonitor) throws RepositoryException, CommunicationException, AgentManagerException {

		boolean isAgentRestarted = false;

		progressMonitor.subTask(Messages.getString("ISAInstallToCAS.removeRemoteInstallDir"));
		// The result is only logged; a failed delete does not stop the restart.
		boolean result = deleteISAInstallDirOnCAS(getHostIPAddress(), getPort());
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "result of delete dir" + result);
		progressMonitor.worked(1);

		/* check if job has been canceled */
		if (progressMonitor.isCanceled()) {
			return false;
		}
		
		progressMonitor.subTask(Messages.getString("ISAInstallToCAS.queryAgentForStartTime"));
		// Takes the first agent and its first operational status. The start time it returns is the
		// baseline that proves a restart later.
		Date lastBootTime = queryAgent()[0].getAgentOperationalStatus()[0].getTimeStarted();
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "Last Boot Time " + lastBootTime);
		progressMonitor.worked(1);

		/* check if job has been canceled */
		if (progressMonitor.isCanceled()) {
			return false;
		}

		progressMonitor.subTask(Messages.getString("ISAInstallToCAS.restartAgent"));
		restartEndPoint();
		progressMonitor.worked(1);

		/* check if job has been canceled */
		if (progressMonitor.isCanceled()) {
			return false;
		}

		progressMonitor.subTask(Messages.getString("ISAInstallToCAS.waitForRestart"));

		int totalWaitTime = 0;
		// The poll count is about getMaxWaitTime() divided by getWaitTime(). For example, 60000
		// and 5000 give at most 12 sleeps of 5000 ms each before giving up.
		while (totalWaitTime < getMaxWaitTime()) {
			try {
				// Thread.sleep takes milliseconds, so getWaitTime is read as a millisecond
				// interval.
				Thread.sleep(getWaitTime());
			} catch (InterruptedException e) {
				return false;
			}
			totalWaitTime += getWaitTime();

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return false;
			}

			progressMonitor.subTask(Messages.getString("ISAInstallToCAS.queryAgentForStartTime"));
			Date currentlastBootTime = queryAgent()[0].getAgentOperationalStatus()[0].getTimeStarted();
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Current last boot time" + currentlastBootTime);

			/* check if job has been canceled */
			if (progressMonitor.isCanceled()) {
				return false;
			}

			// A start time later than the baseline means the agent has booted since
			// restartEndPoint was called.
			if (lastBootTime.compareTo(currentlastBootTime) < 0) {
				// Setting the counter to the maximum ends the loop after this pass, instead of
				// breaking out of it.
				totalWaitTime = getMaxWaitTime();
				isAgentRestarted = true;
			} else
				progressMonitor.subTask(Messages.getString("ISAInstallToCAS.waitForRestart"));
		}
		// Stays false when the wait limit runs out with no newer start time.
		return isAgentRestarted;

	}

	

	/**
	 * Receives the agent's installed features. An empty list means core services are installed.
	 */
	protected void installCoreServicesX(ArrayList<CASUMVersionIdentifier> featureList, FeatureServiceWsProvider remoteFS, ISARemoteSite localRepository, IProgressMonitor progressMonitor) throws ISAUpdateManagerException {
		boolean install = true;
		for (UMVersionIdentifier pvid : featureList) {
			// Matches by substring, so any installed id containing the agent-base name counts;
			// entries with a null id are skipped.
			if (pvid.getId() != null &&
					pvid.getId().indexOf("com.ibm.esupport.feature.isaagentbase") != -1){
				install= false;
			}
		}
		if (install)
			installCoreServices(remoteFS,localRepository,progressMonitor);
	}

	/**
	 * Returns the requested features followed by the dependencies collected from the local
	 * repository. When nothing was requested, every feature in the local repository is added to
	 * the feature list first.
	 */
	@SuppressWarnings("unchecked")
	protected List<UMVersionIdentifier> handleDependency(ArrayList<CASUMVersionIdentifier> remotedInstalledFeatures,IProgressMonitor progressMonitor, ISARemoteSite localRepository) throws ISAUpdateManagerException, UnsatisfiedDependencyException {
		List updateFeatures = getFeaturesList();
		
		if(updateFeatures.isEmpty()){             //changed for CAS feature install
			addAllFeaturesInLocaRepositoryToInstallFeaturesList(progressMonitor);
			// Re-read because the call above changes what getFeaturesList returns.
			updateFeatures = getFeaturesList();
		}

		ISARemoteSite remoteSiteProxy = localRepository;

		UMVersionIdComparator comparator = new UMVersionIdComparator();
		// Sorted sets built on UMVersionIdComparator keep only one entry among those the
		// comparator judges equal, so repeated features collapse.
		TreeSet remoteInstalledFeatures = new TreeSet(comparator);
		remoteInstalledFeatures.addAll(remotedInstalledFeatures);

		TreeSet deps = new  TreeSet(comparator); 
		TreeSet updateFeatureRef = new TreeSet(comparator);
		updateFeatureRef.addAll(updateFeatures);
		ArrayList toRemove = new ArrayList();
		// Walks the features from last to first, looking each one up in the local repository.
		for (int i = updateFeatures.size(); --i > -1;) {
			UMVersionIdentifier umvi = (UMVersionIdentifier) updateFeatures.get(i);
			// addDependentFeatures fills deps and is also given the requested set and the set
			// installed on the agent.
			addDependentFeatures(remoteSiteProxy.findISAFeatureByPluginVersionID(umvi, null), updateFeatureRef, deps, remoteInstalledFeatures, remoteSiteProxy);
		}
		updateFeatures.removeAll(toRemove);
		// Dependencies are appended after the requested features. run uses the resulting list for
		// the site.xml, for the transfers and for the update/new-install split.
		updateFeatures.addAll(deps);
		return updateFeatures;
	}

	
}
