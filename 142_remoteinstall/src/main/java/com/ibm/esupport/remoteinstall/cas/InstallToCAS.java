/*
 * Installs features from a local update-site mirror onto one remote agent endpoint. Requested
 * features are compared with the agent's installed ones and split into upgrades and new installs.
 * Required and included features are added recursively. Each feature is checked against the
 * agent's locale, architecture and OS. Feature, plugin and non-plugin jars, and a generated
 * site.xml, are then sent to the agent, either through an IFileTransferService or through the
 * agent's deployer push. One cached AgentClient serves every web-service proxy. Static
 * ThreadLocals keep the remote work directory and the agent's bundle set per thread, so site.xml
 * generation, directory creation and file pushes on one thread all use the same directory.
 */
package com.ibm.esupport.remoteinstall.cas;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.filexfer.AccessDeniedException;
import com.ibm.esupport.filexfer.AuthenticatonException;
import com.ibm.esupport.filexfer.FileMismatchException;
import com.ibm.esupport.filexfer.FileTransferServiceFactory;
import com.ibm.esupport.filexfer.IFileTransferService;
import com.ibm.esupport.remoteinstall.EclipseSiteXMLEntityResolver;
import com.ibm.esupport.remoteinstall.ErrorHandler;
import com.ibm.esupport.remoteinstall.FilenameFilterImpl;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.UnsatisfiedDependencyException;
import com.ibm.esupport.remoteinstall.internal.nls.Messages;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.esupport.sec.accounts.CredentialsUnavailableException;
import com.ibm.tivoli.cas.agent.core.controller.ControllerService;
import com.ibm.tivoli.cas.agent.deployer.BundleAdminWsProvider;
import com.ibm.tivoli.cas.agent.deployer.BundleInfo;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.agent.deployer.FileServiceWsProvider;
import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.RepositoryException;
import com.ibm.tivoli.cas.client.agent.AgentClient;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;
import com.ibm.tivoli.cas.client.config.ConfigurationException;
import com.ibm.tivoli.cas.client.manager.AMClient;
import com.ibm.tivoli.cas.client.manager.AMClientFactory;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.ibm.tivoli.cas.manager.query.agent.client.AndCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CompositeCriterion;
import com.ibm.tivoli.cas.manager.query.agent.client.CriterionFactory;
import com.ibm.tivoli.cas.manager.query.agent.client.QueryDetailLevel;
import com.tivoli.agentmgr.resources.Agent;
import com.tivoli.agentmgr.resources.AgentManagerException;
import com.tivoli.agentmgr.resources.EndpointDescription;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.INonPluginEntry;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.PluginEntry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Installs features from the local repository on a Common Agent endpoint
 */
public abstract class InstallToCAS extends CASDeployment {

	  /** File Separator */
    private static final String FILE_SEPERATOR = "/";

	/**
	 * Passed as the source class to every entering/exiting log call in this class.
	 */
	private final String className = InstallToCAS.class.getName();

	private final Logger logger = Logger.getLogger(className);

	/**
	 * Splits an agent feature entry of the form name_version:state. Group 1 is greedy, so it ends
	 * at the last underscore that is followed by a digit. For example, "com.x.feat_2.0.1:Enabled"
	 * gives "com.x.feat", "2.0.1" and "Enabled".
	 */
	private static final Pattern addOnNamePattern = Pattern
			.compile("^(.*)_(\\d.*):(.*)$");

	/**
	 * Created on first use by getAgentClient and then reused. The host and port given on that
	 * first call fix the endpoint for the life of this instance.
	 */
	private AgentClient agentClient = null;

	/**
	 * Two minutes in milliseconds; within this class it is only read and written through its
	 * accessors.
	 */
	private int maxWaitTime = 2 * 60 * 1000;

	/**
	 * Fifteen seconds in milliseconds; within this class it is only read and written through its
	 * accessors.
	 */
	private int waitTime = 15 * 1000;

	/**
	 * Either supplied by the caller or fetched in the second constructor. When it is still null,
	 * queryAgent obtains it from a freshly created AMClient.
	 */
	private CommonAgentQueryServiceClient queryClient = null;

	/**
	 * An AND of exactly one criterion, either the agent GUID or the host name/address. queryAgent
	 * relies on it matching exactly one agent.
	 */
	private final AndCriterion andCrierion;

	public static String newLine = System.getProperty("line.separator");

	/**
	 * Base name of the remote and temporary work directory; getSubAgentTargetDirectory appends a
	 * random number to it.
	 */
	public static String TARGET_DIRECTORY = "isa-remoteinstall";

	public static ThreadLocal<String> localISASite = new ThreadLocal<String>();

	/**
	 * Relative work directory for the current thread, created lazily by
	 * getSubAgentTargetDirectory. Because the field is static, every instance used on the same
	 * thread gets the same directory once it is set.
	 */
	public static ThreadLocal<String> remoteWorkDir = new ThreadLocal<String>();

	/**
	 * Identifiers of the bundles already on the agent, loaded on the first
	 * isPluginCompatibleWithAgent call on a thread. It is static, so every instance used on that
	 * thread shares the set.
	 */
	public static ThreadLocal<TreeSet<UMVersionIdentifier>> agentPluginList = new ThreadLocal<TreeSet<UMVersionIdentifier>>();

	/**
	 * Set only by the bean-based constructor. getFileSeparator falls back to "/" when it is null.
	 */
	private AgentBean agentBean;

	/**
	 * Passed to every getProxy call. It holds response_timeout, taken from the system property or
	 * the string "300000" when the property is unset.
	 */
	Hashtable<String, String> props;

	/**
	 * Cache filled by getRemoteInstalledFeaturesList. An empty list does not count as cached, so
	 * the agent is asked again.
	 */
	private ArrayList<CASUMVersionIdentifier> agentFeatureList;

	/**
	 * Override set through setLocalISARepository. While it is null, getLocalISARepository looks
	 * the repository up from the mirror location on every call.
	 */
	private ISARemoteSite localSite;

	private AMClient amClient;

	/**
	 * Builds an installer for an agent already known through an AgentBean. The agent is identified
	 * by GUID, and its label serves as both host name and host label. Both push mode and the
	 * remote URL are turned off, and the endpoint properties file from RmConfig is used.
	 */
	public InstallToCAS(AgentBean bean,
			CommonAgentQueryServiceClient queryService, AMClient amClient) {
		super();
		this.agentBean = bean;
		props = new Hashtable<String, String>();
		props.put("response_timeout",
				System.getProperty(
						"com.ibm.esupport.remoteinstall.CASTIMEOUT", "300000"));
		this.queryClient = queryService;
		this.amClient = amClient;

		CriterionFactory critFactory = CriterionFactory.getInstance();
		String hostIPAddress = bean.getIpAdddress();
		int port = bean.getContactPort();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
					"Using GUID for query " + bean.getAgentGUID());
		}
		// queryAgent expects this GUID criterion to select exactly one agent.
		CompositeCriterion compositeCriterion = critFactory
				.createIdCriterion(bean.getAgentGUID());

		this.setHostIPAddress(hostIPAddress);
		this.setHostLabel(bean.getAgentLabel());
		this.setHostName(bean.getAgentLabel());
		this.setPort(port);
		// With push off, pushSiteXML sends site.xml through the deployer's pushSubAgentFile
		// instead of the file transfer service.
		this.setPushFiles(false);
		this.setUseRemoteURL(false);
		setConfigFile(RmConfig.getEPPropertiesFileName());
		// init has no body and is final, so this call does nothing; it is made before the
		// criterion is built.
		init();
		andCrierion = critFactory.createEmptyAndCriterion();
		andCrierion
				.setCriteria(new CompositeCriterion[] { compositeCriterion });

	}

	/**
	 * Constructor to install to CAS
	 * 
	 */
	public InstallToCAS(String hostName, int port, String configFile,
			String remoteSiteURL, boolean transferFiles, boolean pushFiles,
			ArrayList<UMVersionIdentifier> featuresToinstall,
			String workspacePath) {
		// Builds an installer from a plain host name, which serves as name, label and IP address
		// alike. The requested features and the local mirror path are stored through the
		// base-class setters.
		super();
		final String METHODNAME = "InstallToCAS";
		final Object INPUT[] = { hostName, port, configFile, remoteSiteURL,
				String.valueOf(transferFiles), String.valueOf(pushFiles),
				featuresToinstall, workspacePath };
		logger.entering(className, METHODNAME, INPUT);

		props = new Hashtable<String, String>();
		props.put("response_timeout",
				System.getProperty(
						"com.ibm.esupport.remoteinstall.CASTIMEOUT", "300000"));
		setHostName(hostName);
		setHostLabel(hostName);
		setHostIPAddress(hostName);
		setPort(port);
		setConfigFile(configFile);
		setRemoteSiteURL(remoteSiteURL);
		setUseRemoteURL(transferFiles);
		setPushFiles(pushFiles);
		setFeaturesList(featuresToinstall);
		setLocalMirrorLocation(workspacePath);

		CriterionFactory critFactory = CriterionFactory.getInstance();

		CompositeCriterion compositeCriterion;

		// The literal loopback address is matched by host name; any other value is matched as an
		// inet address.
		if ("127.0.0.1".equals(hostName)) {
			compositeCriterion = critFactory.createHostNameCriterion(hostName);
		} else {
			compositeCriterion = critFactory.createInetAddressCriterion(
					hostName);
		}

		init();
		andCrierion = critFactory.createEmptyAndCriterion();
		andCrierion
				.setCriteria(new CompositeCriterion[] { compositeCriterion });

		// Any failure here is only logged. queryClient then stays null, and queryAgent later
		// fetches it with a forced new AMClient.
		try {
			queryClient = getAMClient(false).getCommonAgentQueryServiceClient();
		} catch (CommunicationException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Exception", e);
			}

		} catch (ConfigurationException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

		} catch (RepositoryException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}

		}

		logger.exiting(className, METHODNAME);
	}

	/**
	 * Copies the jars of the features to upgrade and to install, together
	 * with their plugin and non-plugin entries, to the agent
	 * 
	 * @throws AccessDeniedException
	 * @throws Throwable
	 */
	public void transferFiles(IFileTransferService abstractService,
			IProgressMonitor monitor, ArrayList<UMVersionIdentifier> upgradeList, ArrayList<UMVersionIdentifier> installList) throws AccessDeniedException, 
			Throwable {
		// Each list is handled as one batch. For every feature, the feature jar is added first,
		// then each plugin jar and each non-plugin jar, building two parallel arrays of local
		// source paths and remote target paths. One putFiles call sends the whole batch, and the
		// method waits for it before going on. The upgrade batch is always completed before the
		// install batch starts.
		final String METHODNAME = "transferFiles";
		final Object INPUT[] = { abstractService,  upgradeList, installList };
		logger.entering(className, METHODNAME, INPUT);

		Credentials credentials;
		Object returnVal = null;

		// The host is resolved once, before any file is sent, so an UnknownHostException aborts
		// the method before any transfer.
		InetAddress inetAddress = InetAddress.getByName(getHostIPAddress());

		int targetPort = getPort();

		int size = 2147483;
		boolean verbose = true;
		boolean deleteSourceAfterFinish = false;
		// The agent answers with the directory it created for this thread's target directory. As
		// many leading characters as "ERROR" has (five) are dropped, and the rest becomes the base
		// of every remote path. An answer shorter than five characters makes substring throw
		// StringIndexOutOfBoundsException.
		String installDir = getandCreateISAInstallDirOnCAS(getHostIPAddress(),
				getPort());
		installDir = installDir.substring("ERROR".length());
		if (upgradeList.size() > 0) {
			ArrayList<String> filesToTransfer = new ArrayList<String>();
			ArrayList<String> targetFileNames = new ArrayList<String>();
			UMVersionIdentifier identifier;
			int featureSize = upgradeList.size();
			// Walks the list from last to first. The source and target lists stay index-aligned
			// because each step appends to both together.
			while (--featureSize > -1) {
				identifier = upgradeList.get(featureSize);
				String version = identifier.getVersion();
				String featureName = identifier.getId();
				// Throws IOException when no matching jar exists in the mirror, which ends the
				// method before this batch is sent.
				filesToTransfer.add(getFileFromLocalRepository(featureName, version, true));
				targetFileNames.add(getRemoteFileNames(installDir, FILE_SEPERATOR,
						featureName, version, true));
				IISAFeature bean = getLocalISARepository()
						.findISAFeatureByIdAndVersion(featureName, version, null);

				IPluginEntry[] pluginEntries = bean.getFeature()
						.getPluginEntries();

				int pluginEntryLength = pluginEntries.length;

				while (--pluginEntryLength >= 0) {
					IPluginEntry pluginEntry = pluginEntries[pluginEntryLength];
					// The cast to PluginEntry throws ClassCastException for any other IPluginEntry
					// implementation.
					String pluginVersion = ((PluginEntry) pluginEntry)
							.getPluginVersion();
					String pluginName = ((PluginEntry) pluginEntry)
							.getPluginIdentifier();

					filesToTransfer.add(getFileFromLocalRepository(pluginName,
							pluginVersion, false));
					targetFileNames
							.add(getRemoteFileNames(installDir, FILE_SEPERATOR,
									pluginName, pluginVersion, false));

				}

				INonPluginEntry[] nonPluginEntries = bean.getFeature()
						.getNonPluginEntries();

				int nonPluginEntryLength = nonPluginEntries.length;

				while (--nonPluginEntryLength >= 0) {
					INonPluginEntry nonPluginEntry = nonPluginEntries[nonPluginEntryLength];
					// Non-plugin entries have no version, so "" is used. For an id "readme" and
					// base "/d", the target becomes "/d/plugins/readme_.jar", and the local lookup
					// filters on "readme" with an empty version.
					String pluginVersion = "";
					String pluginName = nonPluginEntry.getIdentifier();

					filesToTransfer.add(getFileFromLocalRepository(pluginName,
							pluginVersion, false));
					targetFileNames
							.add(getRemoteFileNames(installDir, FILE_SEPERATOR,
									pluginName, pluginVersion, false));

				}

			}

			String[] targetFiles = new String[targetFileNames.size()];
			// This replaces the presized array with one built by toArray; the contents come from
			// targetFileNames either way.
			targetFiles = targetFileNames.toArray(new String[0]);

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "target File Names for updates are ",
						targetFiles);
			}

			// Getting the credentials for the target host
			credentials = AccountsProxy.getCredentials(
					"Operating System", getHostLabel(), null, 1);
			// Operating-system credentials for the host label are stored on the deployment and
			// then read back for putFiles. A failure in AccountsProxy propagates to the caller.
			setPassword(String.valueOf(credentials.getPassword()));
			setUserName(credentials.getUserName());

			String passwordStr = getPassword();

			// A null stored password is passed on as a null char array.
			char[] password = passwordStr == null ? null : passwordStr
					.toCharArray();

			// The listener is told how many files to expect, so the wait below ends only once that
			// many have been counted or a failure is recorded.
			FileTransferListenerImpl listener = new FileTransferListenerImpl(
					monitor, filesToTransfer.size());

			// Sources are kept after sending, because deleteSourceAfterFinish is false, and
			// verbose is on. Index i of the source array pairs with index i of targetFiles.
			abstractService.putFiles(filesToTransfer
					.toArray(new String[filesToTransfer.size()]), targetFiles,
					inetAddress, targetPort, listener, verbose,  size,
					getUserName(), password, deleteSourceAfterFinish,
					null);

			// Blocks until every file is sent or one fails, which may be before this point. A new
			// listener is made per batch, so upgrades and installs are two separate transfers, each
			// awaited before moving on.
			synchronized (listener) {
				// wait() can wake without a notify, so the loop re-checks both the counter and the
				// failure reason before it stops waiting.
				while (listener.totalFilesTransferred < listener.totalFilesToTransfer && listener.getFailureReason() == null)
					listener.wait();
			}

			// The cast rethrows an AuthenticatonException as that type. For any other Throwable
			// the ClassCastException is caught and the original error is rethrown. In both cases
			// the same object reaches the caller.
			Throwable error = listener.getFailureReason();
			if (error != null) {
				try {
					throw (AuthenticatonException) error;
				} catch (ClassCastException e) {

					throw error;
				}
			}

		}// end of upgrade list file transfer
		// Same steps as the upgrade batch, applied to the new-install list, with its own listener
		// and its own credential lookup.
		if (installList.size() > 0) {
			ArrayList<String> filesToTransfer = new ArrayList<String>();
			ArrayList<String> targetFileNames = new ArrayList<String>();
			UMVersionIdentifier identifier;
			int featureSize = installList.size();
			while (--featureSize > -1) {
				identifier = installList.get(featureSize);
				String version = identifier.getVersion();
				String featureName = identifier.getId();
				filesToTransfer.add(getFileFromLocalRepository(featureName, version, true));
				targetFileNames.add(getRemoteFileNames(installDir, FILE_SEPERATOR,
						featureName, version, true));
				IISAFeature bean = getLocalISARepository()
						.findISAFeatureByIdAndVersion(featureName, version, null);

				IPluginEntry[] pluginEntries = bean.getFeature()
						.getPluginEntries();

				int pluginEntryLength = pluginEntries.length;

				while (--pluginEntryLength >= 0) {
					IPluginEntry pluginEntry = pluginEntries[pluginEntryLength];
					String pluginVersion = ((PluginEntry) pluginEntry)
							.getPluginVersion();
					String pluginName = ((PluginEntry) pluginEntry)
							.getPluginIdentifier();

					filesToTransfer.add(getFileFromLocalRepository(pluginName,
							pluginVersion, false));
					targetFileNames
							.add(getRemoteFileNames(installDir, FILE_SEPERATOR,
									pluginName, pluginVersion, false));

				}

				INonPluginEntry[] nonPluginEntries = bean.getFeature()
						.getNonPluginEntries();

				int nonPluginEntryLength = nonPluginEntries.length;

				while (--nonPluginEntryLength >= 0) {
					INonPluginEntry nonPluginEntry = nonPluginEntries[nonPluginEntryLength];
					String pluginVersion = "";
					String pluginName = nonPluginEntry.getIdentifier();

					filesToTransfer.add(getFileFromLocalRepository(pluginName,
							pluginVersion, false));
					targetFileNames
							.add(getRemoteFileNames(installDir, FILE_SEPERATOR,
									pluginName, pluginVersion, false));

				}

			}

			String[] targetFiles = new String[targetFileNames.size()];
			targetFiles = targetFileNames.toArray(new String[0]);

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "target File Names for install are ",
						targetFiles);
			}

			// Getting the credentials for the target host
			credentials = AccountsProxy.getCredentials(
					"Operating System", getHostLabel(), null, 1);
			setPassword(String.valueOf(credentials.getPassword()));
			setUserName(credentials.getUserName());

			String passwordStr = getPassword();

			char[] password = passwordStr == null ? null : passwordStr
					.toCharArray();

			FileTransferListenerImpl listener = new FileTransferListenerImpl(
					monitor, filesToTransfer.size());

			abstractService.putFiles(filesToTransfer
					.toArray(new String[filesToTransfer.size()]), targetFiles,
					inetAddress, targetPort, listener, verbose,  size,
					getUserName(), password, deleteSourceAfterFinish,
					null);

			// Waits for the install batch in the same way as the upgrade batch: every file
			// counted, or a failure recorded.
			synchronized (listener) {
				while (listener.totalFilesTransferred < listener.totalFilesToTransfer && listener.getFailureReason() == null)
					listener.wait();
			}

			// Rethrows the recorded failure in the same way as for upgrades.
			Throwable error = listener.getFailureReason();
			if (error != null) {
				try {
					throw (AuthenticatonException) error;
				} catch (ClassCastException e) {

					throw error;
				}
			}

		}// end of install list file transfer
		logger.exiting(className, METHODNAME);

	}

	/*
	 * Builds the remote jar path of a feature or plugin
	 */
	public final String getRemoteFileNames(String installDir,
			String fileSeparator, String id, String version, boolean isfeature) {

		// Builds installDir + sep + "features" or "plugins" + sep + id_version.jar. For example,
		// ("C:/w", "/", "com.a", "1.0", true) gives "C:/w/features/com.a_1.0.jar". With an empty
		// version the name ends in "_.jar".
		final String METHODNAME = "getRemoteFileNames";
		final Object INPUT[] = { installDir, fileSeparator, id, version,
				String.valueOf(isfeature) };
		logger.entering(className, METHODNAME, INPUT);

		String returnVal = "";

		StringBuffer buffer = new StringBuffer();

		buffer.append(installDir);
		buffer.append(fileSeparator);
		buffer.append(isfeature ? "features" : "plugins");
		buffer.append(fileSeparator);
		buffer.append(id);
		buffer.append("_");
		buffer.append(version);
		buffer.append(".jar");

		returnVal = buffer.toString();
		logger.exiting(className, METHODNAME, returnVal);

		return returnVal;

	}

	/**
	 * Add all the features in the local repository to install features list
	 * 
	 * @param progressMonitor
	 * @throws ISAUpdateManagerException
	 */
	public void addAllFeaturesInLocaRepositoryToInstallFeaturesList(
			IProgressMonitor progressMonitor)
			throws ISAUpdateManagerException {

		// Fetches every available feature with both flags false and appends each versioned
		// identifier to the shared features list, walking the array from the end. Nothing is
		// de-duplicated, so identifiers already in the list are added again.
		IISAFeature bean[] = getLocalISARepository().getAvailableFeatures(
				false, false, progressMonitor);

		List<UMVersionIdentifier> ids = getFeaturesList();

		int length = bean.length;
		while (--length >= 0) {
			IISAFeature feature = bean[length];
			ids.add(feature.getVersionedIdentifier());
		}

	}

	/*
	 * pushes the given feature or plugin jar into the features or plugins
	 * folder of the subagent target directory
	 */
	public boolean pushSubagentFile(String host_name, int port,
			String fileName, boolean feature) throws RepositoryException,
			CommunicationException {

		// Sends one jar to the "features" or "plugins" subfolder of the thread's target directory
		// and keeps the local file name. For example, with target "isa-remoteinstall/42" and "/",
		// a feature goes to "isa-remoteinstall/42/features/". The result is the deployer's answer.
		final String METHODNAME = "pushSubagentFile";
		final Object INPUT[] = { host_name, port, fileName,
				String.valueOf(feature) };
		logger.entering(className, METHODNAME, INPUT);
		boolean returnVal = false;

		String sourceFileName;
		File tempFile;

		// Returns the cached client, so host_name and port only matter when no client exists yet.
		AgentClient agentClient = getAgentClient(host_name, port);
		sourceFileName = fileName;
		tempFile = new File(sourceFileName);
		try {
			// When the canonical path cannot be resolved, the error is logged and the path as
			// given is used.
			sourceFileName = tempFile.getCanonicalPath();
		} catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "IOException Getting full file name",
						e);
		}

		String targetFileName = tempFile.getName();
		String targetDirectory = getSubAgentTargetDirectory();
		String targetPath = "";
		String remoteDir = targetDirectory + getFileSeparator();
		targetPath = remoteDir + (feature ? "features" : "plugins");
		remoteDir = targetPath + getFileSeparator();
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Remote Dir is ", remoteDir);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Target file name is ", targetFileName);
		}

		returnVal = agentClient.getDeployerClient().pushSubAgentFile(
				sourceFileName, remoteDir, targetFileName);

		logger.exiting(className, METHODNAME + " " + returnVal);
		return returnVal;

	}

	/*
	 * copies the site.xml file into the temporary directory on remote end-point
	 */
	public boolean pushSiteXML(String siteXmlPath, IProgressMonitor monitor) throws RepositoryException,
			AuthenticatonException, UnknownHostException,
			FileMismatchException, CommunicationException,
			InterruptedException, CredentialsUnavailableException, Throwable {

		// Sends the generated site.xml to the agent. In push mode it goes through the file
		// transfer service into the created install directory, and the local source is deleted
		// after sending. Otherwise the deployer pushes it into the target directory root. After
		// success, site.xml and its two parent directories are removed locally.
		final String METHODNAME = "pushSiteXML";
		logger.entering(className, METHODNAME, siteXmlPath);
		boolean returnVal = false;
		String sourceFileName;
		File tempFile;

		AgentClient agentClient = getAgentClient(getHostIPAddress(), getPort());
		sourceFileName = siteXmlPath;
		tempFile = new File(sourceFileName);
		try {
			sourceFileName = tempFile.getCanonicalPath();
		} catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "IOException Getting full file name",
						e);
		}

		String targetFileName = tempFile.getName();
		String targetDirectory = getSubAgentTargetDirectory();
		String targetPath = "";
		// Unlike pushSubagentFile, no features/plugins subfolder is added; site.xml lands directly
		// in the target directory.
		String remoteDir = targetDirectory + getFileSeparator();
		targetPath = remoteDir;
		remoteDir = targetPath;
		if (isPushFiles()) {

			// Here the transfer service deletes the local site.xml once it is sent, unlike
			// transferFiles, which keeps its sources.
			boolean deleteSourceAfterFinish = true;
			boolean verbose = true;

			IFileTransferService abstractService = FileTransferServiceFactory
					.getFileTransferService(null);

			int size = 2147483;

			Object returnVal2 = null;

			InetAddress inetAddress = InetAddress.getByName(getHostIPAddress());

			int targetPort = getPort();

			String installDir = getandCreateISAInstallDirOnCAS(getHostIPAddress(),
					getPort());
			// The same five-character strip as in transferFiles is applied before the install
			// directory is used as a base.
			installDir = installDir.substring("ERROR".length());

			String[] targetFiles = { installDir + getFileSeparator()
					+ targetFileName };

			Credentials credentials;
			// The listener expects exactly one file.
			FileTransferListenerImpl listener = new FileTransferListenerImpl(
					monitor, 1);
			Object response = null;

			// Getting the credentials for the target host
			credentials = AccountsProxy.getCredentials(
					"Operating System", getHostIPAddress(),
					null, 1);
			setPassword(String.valueOf(credentials.getPassword()));
			setUserName(credentials.getUserName());

			String passwordStr = getPassword();

			char[] password = passwordStr == null ? null : passwordStr
					.toCharArray();

			abstractService.putFiles(
					new String[] { sourceFileName }, targetFiles, inetAddress,
					targetPort, listener, verbose,  size,
					getUserName(), password, deleteSourceAfterFinish,
					null);

			synchronized (listener) {
				while (listener.totalFilesTransferred < listener.totalFilesToTransfer && listener.getFailureReason() == null)
					listener.wait();
			}

			Throwable error = listener.getFailureReason();
			if (error != null) {
				try {
					throw (AuthenticatonException) error;
				} catch (ClassCastException e) {

					throw error;
				}
			}

			// true is set only after the wait ends with no recorded failure; any failure is thrown
			// instead.
			returnVal = true;

		} else {
			returnVal = agentClient.getDeployerClient().pushSubAgentFile(
					sourceFileName, remoteDir, targetFileName);
		}
		/*
		 * Deleting the generated site.xml and its temporary folders as it is
		 * uploaded to the end-point
		 */
		if (returnVal) {

			// site.xml lies in tmpdir/isa-remoteinstall/<n>. Each delete removes a directory only
			// if it is already empty, and deleteOnExit retries at JVM exit.
			tempFile.deleteOnExit();
			tempFile.delete();
			tempFile.getParentFile().deleteOnExit();
			tempFile.getParentFile().delete();
			tempFile.getParentFile().getParentFile().deleteOnExit();
			tempFile.getParentFile().getParentFile().delete();

		}

		logger.exiting(className, METHODNAME + " " + returnVal);
		return returnVal;

	}

	/*
	 * Creates the subagent target directory on the remote agent and returns
	 * the agent's answer
	 */
	public String getandCreateISAInstallDirOnCAS(String host_name, int port)
			throws CommunicationException, RepositoryException {
		// Gets a FileServiceWsProvider proxy, asks it to create the thread's target directory, and
		// returns the agent's answer unchanged. Callers then drop its first five characters.
		final String METHODNAME = "getSubAgentBaseDirectory";
		final Object INPUT[] = { host_name, port };
		logger.entering(className, METHODNAME, INPUT);

		Object result;
		result = getAgentClient(host_name, port).getProxy(
				FileServiceWsProvider.class, props, new Integer(0));

		Object returnVal = null;
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "returnVal", returnVal);
		}

		// getSubAgentTargetDirectory fixes the directory for this thread here, if it was not fixed
		// already.
		String returnStr = ((FileServiceWsProvider) result)
				.createSubagentDirectory(getSubAgentTargetDirectory());

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "return val from create dir", returnStr);
		}
		logger.exiting(className, METHODNAME, returnStr);
		return returnStr;

	}

	/*
	 * Deletes the subagent target directory on the remote agent
	 */
	public boolean deleteISAInstallDirOnCAS(String host_name, int port)
			throws RepositoryException, CommunicationException {
		// Asks the agent to delete the thread's target directory and returns its boolean answer.
		final String METHODNAME = "deleteISAInstallDirOnCAS";
		final Object INPUT[] = { host_name, port };
		logger.entering(className, METHODNAME, INPUT);

		Object result;
		result = getAgentClient(host_name, port).getProxy(
				FileServiceWsProvider.class, props, new Integer(0));

		boolean returnStr = ((FileServiceWsProvider) result)
				.deleteSubagentDirectory(getSubAgentTargetDirectory());

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "return val from delete dir", returnStr + "");
		}
		logger.exiting(className, METHODNAME, returnStr + "");
		return returnStr;

	}

	/**
	 * Lazy, synchronized creation of the one client per instance. If the factory throws, the field
	 * stays null, so the next call tries again.
	 */
	private synchronized AgentClient getAgentClient(String hostname, int port)
			throws RepositoryException {

		if (agentClient != null) {
			return agentClient;
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Connecting to " + hostname + "," + port
					+ "using config file " + getConfigFile());
		}
		agentClient = AgentClientFactory.getAgentClient(getConfigFile(),
				hostname, port);

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, " Client after init", agentClient);
		}

		return agentClient;

	}

	public FeatureServiceWsProvider getFeatureService(String hostname, int port)
			throws RepositoryException, CommunicationException {

		// Returns a FeatureServiceWsProvider proxy using the shared props. Like every proxy here,
		// it is reached through the cached client.
		final String METHODNAME = "getFeatureService";
		final Object INPUT[] = { hostname, port };
		logger.entering(className, METHODNAME, INPUT);
		Object result;
		result = getAgentClient(hostname, port).getProxy(
				FeatureServiceWsProvider.class, props, new Integer(0));

		Object returnVal = null;
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "returnVal", result);
		}

		logger.exiting(className, METHODNAME, result);
		return (FeatureServiceWsProvider) result;

	}

	public BundleAdminWsProvider getBundleAdminWSProviderService(
			String hostname, int port) throws RepositoryException,
			CommunicationException {

		// Returns the BundleAdminWsProvider proxy that isPluginCompatibleWithAgent uses to list
		// installed bundles.
		final String METHODNAME = "getBundleAdminWSProviderService";
		final Object INPUT[] = { hostname, port };
		logger.entering(className, METHODNAME, INPUT);
		Object result;
		result = getAgentClient(hostname, port).getProxy(
				BundleAdminWsProvider.class, props, new Integer(0));

		Object returnVal = null;
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "returnVal", result);
		}

		logger.exiting(className, METHODNAME, result);
		return (BundleAdminWsProvider) result;

	}

	/**
	 * determines whether the feature is compatiable with host
	 * 
	 * @throws ISAUpdateManagerException
	 */

	public boolean isFeatureCompatibleWithAgent(UMVersionIdentifier id)
			throws ISAUpdateManagerException {

		// Resolves the identifier to a feature in the local repository, then applies the same
		// check as the IISAFeature overload.
		IISAFeature bean = getLocalISARepository()
				.findISAFeatureByPluginVersionID(id, null);
		
		return isFeatureCompatibleWithAgent(bean);
	}

	public boolean isFeatureCompatibleWithAgent(IISAFeature bean) {

		// Reads the feature's nl, arch and os and checks them against the agent through
		// checkCompatibility.
		final String METHODNAME = "isFeatureCompatibleWithAgent";
		boolean returnValue = false;
		logger.entering(className, METHODNAME, bean);

		IFeature feature = bean.getFeature();

		String featureNL = feature.getNL();
		String featureArch = feature.getOSArch();
		String featureType = feature.getOS();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "feature nl/arch/os/ws are ", new Object[] {
					featureNL, featureArch, featureType });

		}

		 returnValue = checkCompatibility(featureNL, featureArch, featureType);

		logger.exiting(className, "isFeatureCompatibleWithAgent"
				+ returnValue);

		return returnValue;

	}

	/**
	 * 
	 * This method is used to check if the incomming compatiblity parameters are
	 * compatible with the agent being installed, any parameters which are null
	 * or empty are considered to be a match
	 * 
	 * @param featureNL
	 * @param featureArch
	 * @param featureType
	 * @return true if the parameters match the agent
	 */
	private boolean checkCompatibility(String featureNL, String featureArch,
			String featureType) {

		// Starts at true and ANDs in one test for each attribute that is non-null and non-blank.
		// The locale is compared without case, while architecture and OS are compared as
		// EndpointDescription codes. For example, feature nl "en_US" against agent locale "EN_us",
		// with blank arch and os, gives true.
		boolean returnValue = true;

		/*
		 * Numerical value for Architecture and type from EndPointDescription.
		 */
		int endPointArch = agentBean.getOsArchitecture();
		int endPointType = agentBean.getOsType();
		String endPointNL = agentBean.getLocale();
		
		// -999 stands for a missing architecture or OS
		int numArch = featureArch == null ? -999
				: EndpointDescription.toOsArch(featureArch);
		int numType = featureType == null ? -999
				: EndpointDescription.toOsType(featureType);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "numerical value of arch and type are",
					new Object[] { String.valueOf(numArch),
							String.valueOf(numType) });
		}
		if (logger.isLoggable(Level.FINE)) {
			logger
					.log(Level.FINE, "agent nl/arch/os/ws are ", new Object[] {
							endPointNL, String.valueOf(endPointArch),
							String.valueOf(endPointType), "unavailable" });

		}
		// Trimming makes a whitespace-only value count as unspecified.
		if (featureNL != null && !"".equals(featureNL.trim()))
			returnValue &= featureNL.equalsIgnoreCase(endPointNL);

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "returnValue after NL compare "
					+ returnValue);
		}
		/*
		 * The architecture is compared numerically
		 */
		if (featureArch != null && !"".equals(featureArch.trim()))
			returnValue &= numArch == endPointArch;

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "returnValue after arch compare "
					+ returnValue);
		}
		/*
		 * The OS is compared numerically
		 */
		if (featureType != null && !"".equals(featureType.trim()))
			returnValue &= numType == endPointType;

		if (logger.isLoggable(Level.FINEST)) {
			logger
					.log(Level.FINEST, "returnValue after os compare "
							+ returnValue);
		}

		return returnValue;
	}

	public boolean isPluginCompatibleWithAgent(IPluginEntry entry)
			throws CommunicationException, RepositoryException {

		// Returns false when a bundle with the same id and version is already on the agent.
		// Otherwise the result comes from checkCompatibility. The agent's bundle list is fetched
		// once per thread, so bundles installed later in the same thread are not seen.
		final String METHODNAME = "isPluginCompatibleWithAgent";
		logger.entering(className, METHODNAME, entry);
		/*
		 * Check if the plugin is already installed, and return false if so
		 */
		UMVersionIdentifier umVersionID = new UMVersionIdentifier(entry.
				getVersionedIdentifier().getIdentifier(), 
				entry.getVersionedIdentifier().getVersion());
		TreeSet<UMVersionIdentifier> pluginList = agentPluginList.get();
		if (pluginList == null) {
			pluginList = new TreeSet<UMVersionIdentifier>
			      (new UMVersionIdComparator());
			// The set is stored in the ThreadLocal before it is filled from the agent's bundle
			// list.
			agentPluginList.set(pluginList);
			BundleInfo[] installedBundle = getBundleAdminWSProviderService(
							getHostIPAddress(), getPort()).getBundles();
			int length = installedBundle.length;
			while (--length >=0) {
				BundleInfo bi = installedBundle[length];
				pluginList.add(new UMVersionIdentifier(bi.getSymbolicName(), 
						bi.getVersion()));
			}
		}
		// Membership is decided by UMVersionIdComparator, since the TreeSet was built with it.
		boolean isIstalled = pluginList.contains(umVersionID);
		
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "Plugin is already installed ? " + isIstalled, 
					entry.getVersionedIdentifier().getIdentifier() 
					+ entry.getVersionedIdentifier().getVersion());
		}
		if (isIstalled) {
			logger.exiting(className, METHODNAME + " false");
			return false;
		}

		String featureNL = entry.getNL();
		String featureArch = entry.getOSArch();
		String featureType = entry.getOS();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "plugin nl/arch/os/ws are ", new Object[] {
					featureNL, featureArch, featureType });

		}

		boolean returnValue = checkCompatibility(featureNL, featureArch,
				featureType);

		logger.exiting(className, "isPluginCompatibleWithAgent" + returnValue);

		return returnValue;

	}

	/**
	 * Gets the List of features on remote agent
	 * 
	 * @param featureService
	 */
	public ArrayList<CASUMVersionIdentifier> getRemoteInstalledFeaturesList(
			FeatureServiceWsProvider featureService) {

		// Returns the cached list when it is non-empty. Otherwise every non-null name from the
		// feature service is parsed into id, version and an "Enabled" flag, and the result is
		// cached. Null names are skipped with a log entry.
		final String METHODNAME = "getRemoteInstalledFeaturesList";
		logger.entering(className, METHODNAME, featureService);

		if (agentFeatureList != null) {
			if (agentFeatureList.size() > 0)
				return agentFeatureList;

		}
		ArrayList<CASUMVersionIdentifier> returnValue = new ArrayList<CASUMVersionIdentifier>();
		String[] features = featureService.getFeaturesList();
		int i = features.length;
		while (--i >= 0) {
			String featureName = features[i];
			if (featureName == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Null Feature Name received");
				}

			} else {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "featureName", featureName);
				}

				// The pattern is anchored at both ends, so find() succeeds only when the whole
				// name matches.
				Matcher matcher = addOnNamePattern.matcher(featureName);

				String firstStr = "";
				String secondStr = "";
				boolean thirdStr = false;
				if (matcher.find()) {
					firstStr = matcher.group(1);
					secondStr = matcher.group(2);
					thirdStr = matcher.group(3).equalsIgnoreCase("Enabled");
				} else {
					/*
					 * Add a dummy entry into the array.
					 */
					firstStr = "Dummy";
					// One placeholder is still added for each unparseable name. The upgrade and
					// new-install lists compare by id, so it matters only for a requested feature
					// whose id is "Dummy".
					secondStr = "9.9.9";
					thirdStr = false;
				}

				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, " first element of array ",
							firstStr);
					logger.log(Level.FINEST, " second element of array ",
							secondStr);
				}

				returnValue.add(new CASUMVersionIdentifier(firstStr, secondStr,
						thirdStr));
			}
		}

		logger.exiting(className, METHODNAME, returnValue);
		// Stored only after the whole list is built. An agent with no features leaves an empty
		// cache, so the next call asks the agent again.
		agentFeatureList = returnValue;
		return returnValue;

	}

	public ArrayList<UMVersionIdentifier> getUpgradeFeaturesList(
			ArrayList<CASUMVersionIdentifier> agentFeatures,
			List<UMVersionIdentifier> installFeatures) {

		// Keeps the highest requested version per id and the highest agent version per id. A
		// requested id is returned only when the agent has that id and the requested version is
		// greater. For example, with agent a 1.0 and a 1.2 and request a 1.1, nothing is returned.
		// The enabled flag plays no part.
		final String METHODNAME = "getUpgradeFeaturesList";
		final Object input[] = { agentFeatures, installFeatures };
		logger.entering(className, METHODNAME, input);
		ArrayList<UMVersionIdentifier> returnList = new ArrayList<UMVersionIdentifier>();
		TreeMap<String, UMVersionIdentifier> treeMap,
				sourcetreeMap = new TreeMap<String, UMVersionIdentifier>();
		UMVersionIdentifier vId, vId2;

		int i = installFeatures.size();
		while (--i >= 0) {

			vId = installFeatures.get(i);
			vId2 = sourcetreeMap.get(vId.getId());
			
			if (vId2 == null) {
				sourcetreeMap.put(vId.getId(), vId);
			} else {
				if (vId.isGreaterThan(vId2)) {
					sourcetreeMap.put(vId.getId(), vId);
				}
			}
		}

		treeMap = new TreeMap<String, UMVersionIdentifier>();

		i = agentFeatures.size();
		while (--i >= 0) {
			vId = agentFeatures.get(i);
			vId2 = treeMap.get(vId.getId());
			if (vId2 == null) {
				treeMap.put(vId.getId(), vId);
			} else {
				if (vId.isGreaterThan(vId2)) {
					treeMap.put(vId.getId(), vId);
				}
			}
		}

		UMVersionIdComparator vIdComparator = new UMVersionIdComparator();
		
		// The TreeMap keeps ids in ascending order and the loop walks it backwards, so the result
		// is ordered by descending id.
		ArrayList<UMVersionIdentifier> vIds = 
			      new ArrayList<UMVersionIdentifier>(treeMap.values());
		
		i = vIds.size();

		while (--i >= 0) {
			vId = vIds.get(i);
			vId2 = sourcetreeMap.get(vId.getId());

			if (vId2 != null) {
				if (vIdComparator.compare(vId2, vId) > 0)
					returnList.add(vId2);
			}
		}

		logger.exiting(className, METHODNAME, returnList);
		return returnList;

	}

	public ArrayList<UMVersionIdentifier> getNewInstallFeaturesList(
			ArrayList<CASUMVersionIdentifier> agentFeatures,
			List<UMVersionIdentifier> installFeatures) {

		// Returns the highest requested version of each id that the agent does not have in any
		// version. It is therefore disjoint by id from getUpgradeFeaturesList. The result is
		// ordered by ascending id.
		final String METHODNAME = "getNewInstallFeaturesList";
		final Object input[] = { agentFeatures, installFeatures };
		logger.entering(className, METHODNAME, input);
		ArrayList<UMVersionIdentifier> returnList = new ArrayList<UMVersionIdentifier>();
		TreeMap<String, UMVersionIdentifier> deleteList, sourceMap = new TreeMap<String, UMVersionIdentifier>();
		UMVersionIdentifier vId, vId2;
		int i = installFeatures.size();
		while (--i >= 0) {
			vId = installFeatures.get(i);
			vId2 = sourceMap.get(vId.getId());
			if (vId2 == null) {
				sourceMap.put(vId.getId(), vId);
			} else {
				if (vId.isGreaterThan(vId2)) {
					sourceMap.put(vId.getId(), vId);
				}
			}
		}
		// Only the keys of this map are used below. The highest-version reduction here does not
		// change the result.
		deleteList = new TreeMap<String, UMVersionIdentifier>();
		i = agentFeatures.size();
		while (--i >= 0) {
			vId = agentFeatures.get(i);
			vId2 = deleteList.get(vId.getId());
			if (vId2 == null) {
				deleteList.put(vId.getId(), vId);
			} else {
				if (vId.isGreaterThan(vId2)) {
					deleteList.put(vId.getId(), vId);
				}
			}
		}

		ArrayList<String> vIds = 
			      new ArrayList<String>(deleteList.keySet());

		i = vIds.size();

		while (--i >= 0) {

			// remove returns null for agent ids that were never requested; that value is not used.
			vId = sourceMap.remove(vIds.get(i));
		}

		if (!sourceMap.isEmpty()) {
			returnList.addAll(sourceMap.values());
		}

		logger.exiting(className, METHODNAME, returnList);
		return returnList;
	}

	public void addDependentFeatures(IISAFeature feature,
			TreeSet<UMVersionIdentifier> installSet,
			TreeSet<UMVersionIdentifier> dependentSet,
			TreeSet<UMVersionIdentifier> installedFeatures, ISARemoteSite site)
			throws ISAUpdateManagerException, UnsatisfiedDependencyException {

		// Depth-first walk over required and then included references. A reference is skipped when
		// it is already installed, already in dependentSet, or in installSet. Otherwise it is
		// looked up on the site, added to dependentSet and walked recursively. A reference that
		// cannot be found throws UnsatisfiedDependencyException naming its id, its version and the
		// host.
		ISARequiredReference[] requiredReferences;
		requiredReferences = feature.getRequired();
		int size = requiredReferences.length;
		while (--size >= 0) {
			ISARequiredReference requiredRef = requiredReferences[size];
			UMVersionIdentifier vId = requiredRef.getVId();

			if (installedFeatures.contains(vId)) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST,
							"Dependent feature already installed");
				}
			} else if (dependentSet.contains(vId)) {
				if (logger.isLoggable(Level.FINER)) {
					logger
							.log(Level.FINER,
									"Dependent feature already on dependent features list");
				}
			} else if (installSet.contains(vId)) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER,
							"Dependent feature already on install list");
				}
			} else {

				IISAFeature requiredFeature = site
						.findISAFeatureByPluginVersionID(vId, null);

				if (requiredFeature == null) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger
								.log(Level.SEVERE,
										"Cannot find a dependent feature anywhere to install, this will fail");
					}
					UnsatisfiedDependencyException e = new UnsatisfiedDependencyException(
							Messages
									.getString(
											"InstallToCAS.agentDependencyFailed",
											new Object[] { vId.getId(),
													vId.getVersion(),
													getHostIPAddress() }), vId);
					throw e;
				}
				// Recording the found feature before recursing means that a reference back to it
				// during the recursion hits the dependentSet check instead of recursing again.
				dependentSet.add(requiredFeature.getVersionedIdentifier());
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER,
							"Dependent feature in the repository adding it to the list");
				}
				addDependentFeatures(requiredFeature, installSet, dependentSet,
						installedFeatures, site);

			}
		}

		ISAIncludeReference[] includeReferences;
		// Included features are checked in exactly the same way as required ones and reported with
		// the same message key.
		includeReferences = feature.getIncludes();
		size = includeReferences.length;
		while (--size >= 0) {
			ISAIncludeReference includeRef = includeReferences[size];
			UMVersionIdentifier vId = includeRef.getVId();

			if (installedFeatures.contains(vId)) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Included feature already installed");
				}
			} else if (dependentSet.contains(vId)) {
				if (logger.isLoggable(Level.FINER)) {
					logger
							.log(Level.FINER,
									"Included feature already on dependent features list");
				}
			} else if (installSet.contains(vId)) {
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER,
							"Included feature already on install list");
				}
			} else {

				IISAFeature includedFeature = site
						.findISAFeatureByPluginVersionID(vId, null);

				if (includedFeature == null) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger
								.log(Level.SEVERE,
										"Cannot find a Included feature anywhere to install, this will fail");
					}

					UnsatisfiedDependencyException e = new UnsatisfiedDependencyException(
							Messages
									.getString(
											"InstallToCAS.agentDependencyFailed",
											new Object[] { vId.getId(),
													vId.getVersion(),
													getHostIPAddress() }), vId);
					throw e;
				}

				dependentSet.add(includedFeature.getVersionedIdentifier());
				if (logger.isLoggable(Level.FINER)) {
					logger.log(Level.FINER,
							"Included feature in the repository adding it to the list");
				}
				addDependentFeatures(includedFeature, installSet, dependentSet,
						installedFeatures, site);

			}
		}

	}

	public boolean transferFilesUsingCAS(ArrayList<UMVersionIdentifier> upgradeList,
			 ArrayList<UMVersionIdentifier> installList) throws ISAUpdateManagerException,
			RepositoryException, IOException, CommunicationException {

		// Pushes the same files as transferFiles, upgrades first, but one deployer push per jar.
		// Results are ANDed together. After each feature, if any push so far returned false, the
		// method returns false and the remaining features are not sent. A missing local jar raises
		// IOException instead.
		boolean result = true;
		//Update Feature Files
		UMVersionIdentifier identifier;
		String fileToTransfer;
		int featureSize = upgradeList.size();
		while (--featureSize >= 0) {
			identifier = upgradeList.get(featureSize);
			String version = identifier.getVersion();
			String featureName = identifier.getId();
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, "About to upgrade feature ", featureName);
			fileToTransfer = getFileFromLocalRepository(featureName, version, true);
			// The host IP address and port are passed, but the cached AgentClient decides which
			// endpoint is used.
			result &= pushSubagentFile(getHostIPAddress(), getPort(),
					fileToTransfer, true);

			IISAFeature bean = getLocalISARepository()
					.findISAFeatureByIdAndVersion(featureName, version, null);

			IPluginEntry[] pluginEntries = bean.getFeature().getPluginEntries();

			int pluginEntryLength = pluginEntries.length;

			while (--pluginEntryLength >= 0) {
				IPluginEntry pluginEntry = pluginEntries[pluginEntryLength];
				String pluginVersion = ((PluginEntry) pluginEntry)
						.getPluginVersion();
				String pluginName = ((PluginEntry) pluginEntry)
						.getPluginIdentifier();
				result &= pushSubagentFile(
						getHostIPAddress(),
						getPort(),
						getFileFromLocalRepository(pluginName, pluginVersion, false),
						false);
			}

			INonPluginEntry[] nonPluginEntries = bean.getFeature()
					.getNonPluginEntries();

			int nonPluginEntryLength = nonPluginEntries.length;

			while (--nonPluginEntryLength >= 0) {
				INonPluginEntry nonPluginEntry = nonPluginEntries[nonPluginEntryLength];
				String nonPluginName = nonPluginEntry.getIdentifier();
				// Non-plugin entries are looked up with an empty version and pushed into the
				// plugins folder.
				result &= pushSubagentFile(getHostIPAddress(), getPort(),
						getFileFromLocalRepository(nonPluginName, "", false), false);
			}

			if (result) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, "File transfer of " + featureName
							+ version + " succeded");
				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "Done updating feature ", featureName);
			} else {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "push of file failed, aborting");
				return result;
			}
		}

		//Install New Feature Files
		featureSize = installList.size();
		while (--featureSize >= 0) {
			identifier = installList.get(featureSize);
			String version = identifier.getVersion();
			String featureName = identifier.getId();
			if (logger.isLoggable(Level.FINEST))
				logger.log(Level.FINEST, "About to install feature ", featureName);
			fileToTransfer = getFileFromLocalRepository(featureName, version, true);
			// New features follow the same order as upgrades: the feature jar, its plugins, then
			// its non-plugin entries.
			result &= pushSubagentFile(getHostIPAddress(), getPort(), fileToTransfer, true);

			IISAFeature bean = getLocalISARepository()
					.findISAFeatureByIdAndVersion(featureName, version, null);

			IPluginEntry[] pluginEntries = bean.getFeature().getPluginEntries();

			int pluginEntryLength = pluginEntries.length;

			while (--pluginEntryLength >= 0) {
				IPluginEntry pluginEntry = pluginEntries[pluginEntryLength];
				String pluginVersion = ((PluginEntry) pluginEntry)
						.getPluginVersion();
				String pluginName = ((PluginEntry) pluginEntry)
						.getPluginIdentifier();
				result &= pushSubagentFile(
						getHostIPAddress(),
						getPort(),
						getFileFromLocalRepository(pluginName, pluginVersion, false),
						false);
			}

			INonPluginEntry[] nonPluginEntries = bean.getFeature()
					.getNonPluginEntries();

			int nonPluginEntryLength = nonPluginEntries.length;

			while (--nonPluginEntryLength >= 0) {
				INonPluginEntry nonPluginEntry = nonPluginEntries[nonPluginEntryLength];
				String nonPluginName = nonPluginEntry.getIdentifier();
				result &= pushSubagentFile(getHostIPAddress(), getPort(),
						getFileFromLocalRepository(nonPluginName, "", false), false);
			}

			if (result) {

				if (logger.isLoggable(Level.FINER))
					logger.log(Level.FINER, "Done installing feature ", featureName);
			} else {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, "push of file failed, aborting");
				return result;
			}
		}

		return result;

	}

	/*
	 * method returns local copy of the feature or plugin jar file name
	 */
	private String getFileFromLocalRepository(String name, String version, boolean isFeature) throws IOException {

		// Lists <mirror>/features or <mirror>/plugins through FilenameFilterImpl(name, version)
		// and returns the canonical path of the first match. A missing directory makes listFiles
		// return null, and no match gives an empty array; both throw IOException. File.listFiles
		// guarantees no order, so when several jars match, which one comes first is not fixed.
		String folder = isFeature ? "features" : "plugins";

		// Getting full jar path name of the plugin
		File diskPlugins = new File(getLocalMirrorLocation() + File.separator + FILE_SEPERATOR + folder + FILE_SEPERATOR + File.separator);
		// The repeated separators in the path are collapsed by java.io.File's path normalization.
		File[] pluginJar = diskPlugins.listFiles(new FilenameFilterImpl(name, version));
		if (pluginJar == null || pluginJar.length < 1)
			throw new IOException("Feature file " + name + " Version " + version + " not found in repository");

		return pluginJar[0].getCanonicalPath();

	}

	/*
	 * Restart the endpoint
	 */
	public void restartEndPoint() throws RepositoryException, CommunicationException {
		// Gets the ControllerService proxy through the cached client and asks the endpoint to
		// restart.
		ControllerService service = (ControllerService) getAgentClient(getHostIPAddress(), getPort()).getProxy(ControllerService.class, props, new Integer(0));
		if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "returnVal", service);

		service.restartEndpoint();
	}

	/*
	 * Method returns Update Manager Remote Site from local disk
	 */

	public ISARemoteSite getLocalISARepository()
			throws ISAUpdateManagerException {
		// Returns the override when one is set; otherwise the repository is looked up from the
		// mirror location on each call.
		if (localSite != null)
			return localSite;

		return LocalRepository.getInstance().getLocalRepository(
				getLocalMirrorLocation());

	}

	/*
	 * Sets the ISA Local Repository for the local site 
	 */
	public void setLocalISARepository(ISARemoteSite site) {
		this.localSite = site;
	}

	/** Target subagent directory * */
	public String getSubAgentTargetDirectory() {
		// Returns this thread's directory, creating "isa-remoteinstall" + separator + |random int|
		// on first use or when the value is empty. For example, nextInt() = -42 with "/" gives
		// "isa-remoteinstall/42". Later calls on the same thread return that same value.
		String targetDirectory = "";
		targetDirectory = remoteWorkDir.get();
		if (targetDirectory == null || "".equals(targetDirectory)) {
			Random random = new Random();
			int rand = random.nextInt();
			targetDirectory = TARGET_DIRECTORY + getFileSeparator() + Math.abs(rand);
			remoteWorkDir.set(targetDirectory);
		}

		return targetDirectory;
	}

	public String generateSiteXML(List<UMVersionIdentifier> installFeatures)
			throws ISAUpdateManagerException {

		// Writes tmpdir/<target dir>/site.xml with one feature element per requested identifier.
		// Each element carries id, version, a url relative to the mirror and any non-blank nl, os,
		// arch and ws. The method returns that path, or "" after logging any parser, transformer
		// or I/O failure.
		final String METHODNAME = "generateSiteXML";
		final Object INPUT[] = { installFeatures };
		logger.entering(className, METHODNAME, INPUT);
		String returnVal = "";
		DocumentBuilderFactory factory;
		boolean isSiteXmlRequired = true;

		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator
				+ getSubAgentTargetDirectory() + File.separator;
		File tmpDirFile = new File(tmpDir);
		// The directories are created up front so the transformer can write the file. pushSiteXML
		// later removes this file and its two parent directories.
		tmpDirFile.mkdirs();
		String siteXmlFile = tmpDir + "site.xml";
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "generated site.xml path is ", siteXmlFile);
		}
		try {

			factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(isSiteXmlRequired);
			DocumentBuilder xmlDoc = null;

			xmlDoc = factory.newDocumentBuilder();

			xmlDoc.setErrorHandler(new ErrorHandler());
			xmlDoc
					.setEntityResolver(new EclipseSiteXMLEntityResolver());

			Document doc = xmlDoc.newDocument();
			Element featureNode;
			Element siteNode;
			UMVersionIdentifier vId = null;
			String featureId = "";
			String featureVersion = "";

			siteNode = doc.createElement("site");
			doc.appendChild(siteNode);

			String featureURL = null;
			IISAFeature isaFeature;
			ISARemoteSite site = getLocalISARepository();

			int iLen = installFeatures.size();
			while (--iLen > -1) {
				vId = installFeatures.get(iLen);

				// Get the Feature ID
				featureId = vId.getId();

				// get the Feature Version
				featureVersion = vId.getVersion();

				featureURL = null;

				// getting the feature URL.
				featureURL = getFileFromLocalRepository(featureId, featureVersion, true);
			
				String installDirPath = getLocalMirrorLocation();

				// Strips the mirror prefix plus one separator. For mirror "/repo" (length 5) and
				// jar "/repo/features/a_1.0.jar", offset 6 gives "features/a_1.0.jar". A trailing
				// separator on the mirror ("/repo/") reduces offset to the same 6.
				int offset = installDirPath.length() + 1;
	
				if (installDirPath.endsWith(FILE_SEPERATOR)
						|| installDirPath.endsWith("\\")) {
					offset--;
				}

				// Backslashes are turned into forward slashes, so the url uses "/" on every
				// platform.
				featureURL = featureURL.substring(offset).replace('\\', '/');

				// creating the feature node
				featureNode = doc.createElement("feature");
				featureNode.setAttribute("id", featureId);
				featureNode.setAttribute("version", featureVersion);
				featureNode.setAttribute("url", featureURL);

				isaFeature = site.findISAFeatureByPluginVersionID(vId, null);

				IFeature feature = isaFeature.getFeature();
				String nl = feature.getNL();
				String os = feature.getOS();
				String rchitecture = feature.getOSArch();
				String ws = feature.getWS();

				// Each optional attribute is written only when non-blank, matching the rule that
				// checkCompatibility treats blank values as unconstrained.
				if (nl != null && !"".equalsIgnoreCase(nl.trim()))
					featureNode.setAttribute("nl", nl);
				if (os != null && !"".equalsIgnoreCase(os.trim()))
					featureNode.setAttribute("os", os);
				if (rchitecture != null
						&& !"".equalsIgnoreCase(rchitecture.trim()))
					featureNode.setAttribute("arch", rchitecture);
				if (ws != null && !"".equalsIgnoreCase(ws.trim()))
					featureNode.setAttribute("ws", ws);

				siteNode.appendChild(featureNode);

			}
			DOMSource source = new DOMSource(doc);
			File siteXML = new File(siteXmlFile);
			StreamResult result = new StreamResult(siteXML);

			Transformer xformer = TransformerFactory.newInstance()
					.newTransformer();

			// The document is written indented.
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");

			xformer.transform(source, result);

		} catch (TransformerConfigurationException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "IOException", e);
			return "";

		} catch (TransformerException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "IOException", e);
			return "";

		} catch (TransformerFactoryConfigurationError e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "IOException", e);
			return "";

		} catch (IOException ioe) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "IOException", ioe);
			return "";
		} catch (ParserConfigurationException pce) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE,
						"ParserConfigurationException", pce);
			return "";
		}

		// Reached only when site.xml was written; each failure above is logged and returns "".
		returnVal = siteXmlFile;
		logger.exiting(className, METHODNAME, returnVal);
		return returnVal;
	}

	/**
	 * Reads agentBean when it is set; without it, and for every OS type not listed, "/" is used.
	 */
	private String getFileSeparator() {
		String returnVal = FILE_SEPERATOR;

		/*
		 * These agent OS types use a backslash as file separator
		 */
		if (agentBean == null) {
			return returnVal;
		}
		// Only the listed agent OS codes give "\\". For example, 15 gives a backslash, and any
		// code not listed gives "/".
		switch (agentBean.getOsType()) {
		
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 58:
			case 63:
			case 67:
				returnVal = "\\";
				break;
			default:
				returnVal = FILE_SEPERATOR;

		}
		
		return returnVal;
		
	}

	/**
	 * Called by both constructors. It is final and empty, so subclasses cannot hook construction
	 * through it.
	 */
	protected final void init() {

	}

	public AgentBean getAgentBean() {
		return agentBean;
	}

	/**
	 * Finds the highest version of the feature "com.ibm.esupport.feature.isaagentbase"
	 * and adds it to the features list
	 * @param featureService
	 * @param localSite
	 * @param progressMonitor
	 * @throws ISAUpdateManagerException
	 */
	public void installCoreServices(FeatureServiceWsProvider featureService,
			ISARemoteSite localSite, IProgressMonitor progressMonitor)
			throws ISAUpdateManagerException {

		// Scans the given site, not the field, for the fixed feature id, ignoring case, and
		// appends the highest version to the features list. If the id is absent, nothing is added.
		// The site is walked from the end, and a later-scanned feature replaces the current pick
		// whenever the current pick is not greater, so an equal version also replaces it.
		// featureService is only logged.
		final String METHODNAME = "installCoreServices";
		boolean connected = false;
		boolean cancelled = false;
		final String featureId = "com.ibm.esupport.feature.isaagentbase";
		logger.entering(className, METHODNAME, featureService);
		IISAFeature[] features = localSite.getAvailableFeatures(connected,
				cancelled, progressMonitor);
		IISAFeature highestVersion = null;
		int size = features.length;
		while (--size >= 0) {
			IISAFeature isaFeature = features[size];

			if (featureId.equalsIgnoreCase(isaFeature.getId())) {
				if (highestVersion == null) {
					highestVersion = isaFeature;
					continue;
				}
				if (!(highestVersion.isGreaterThan(isaFeature))) {
					highestVersion = isaFeature;

				}
			}

		}

		if (highestVersion != null) {
			String featureVersion = highestVersion.getVersion();
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST,
						"About to install core feature ", featureId);
			}
			List<UMVersionIdentifier> list = getFeaturesList();
			list.add(new UMVersionIdentifier(highestVersion
					.getId(), featureVersion));
		}

		logger.exiting(className, METHODNAME);

	}

	protected Agent[] queryAgent() throws CommunicationException,
			AgentManagerException, ConfigurationException,
			RepositoryException {
		// A missing query client is fetched through a forced new AMClient, which also replaces the
		// stored amClient.
		if (queryClient == null) {
			queryClient = getAMClient(true).getCommonAgentQueryServiceClient();
		}

		Agent[] agents;
		// Asks for full detail of the agents matching the single stored criterion.
		agents = queryClient.queryAgents(andCrierion,
				new QueryDetailLevel[] { QueryDetailLevel.ALL }, -1, "")
				.getAgents();
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, agents.length + "agents found:");

		if (logger.isLoggable(Level.FINE)) {
			for (int i = 0; i < agents.length; i++) {
				logger.log(Level.FINE, agents[i].getOsType() + "_"
						+ agents[i].getOsVersion());
			}
		}
		// Any count other than one, zero included, throws RuntimeException with the count in the
		// message.
		if (agents.length != 1) {
			throw new RuntimeException(
					"Something wrong with the query with GUID. Found "
							+ agents.length + "expected 1");

		}
		return agents;
	}

	public int getMaxWaitTime() {
		return maxWaitTime;
	}

	public void setMaxWaitTime(int maxWaitTime) {
		this.maxWaitTime = maxWaitTime;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	protected AMClient getAMClient(boolean forceNewAMClient)
			throws RepositoryException, CommunicationException {
		// A new AMClient is built from the endpoint properties file and initialized when forced or
		// when none exists. It is stored, so later unforced calls reuse it.
		if (forceNewAMClient || this.amClient == null) {
			this.amClient = AMClientFactory.getAMClient(RmConfig
					.getEPPropertiesFileName());
			this.amClient.init();
		}
		return this.amClient;
	}

}
