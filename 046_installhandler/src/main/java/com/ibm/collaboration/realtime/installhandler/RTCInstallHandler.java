package com.ibm.collaboration.realtime.installhandler;

import com.ibm.collaboration.realtime.installhandler.base.InstallHandlerUtils;
import com.ibm.collaboration.realtime.installhandler.strings.LogMessages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IInstallHandlerEntry;
import org.eclipse.update.core.InstallMonitor;
import org.eclipse.update.internal.core.DefaultInstallHandler;

/**
 * RTCInstallHandler used to hook into the generic OSGI installation to manage
 * any changes that need to occur during the various installation lifecycle
 * states.
 * 
 */
public class RTCInstallHandler extends DefaultInstallHandler {
	
	//=========================================================================
	// fields
	//=========================================================================
	private static final Logger logger = Logger.getLogger(RTCInstallHandler.class.getPackage().getName());
	
	/** File name for the handler's properties used during install/config. */
	private static final String HANDLER_PROPERTIES = "handler.properties";
	
	/**
	 * Token name added to the command properties. FileCopyCommand only accepts destinations that
	 * begin with ${product.install.dir}.
	 */
	public static final String PRODUCT_INSTALL_DIR = "product.install.dir";
	
	
	//=========================================================================
	// constructor
	//=========================================================================
	public RTCInstallHandler() {
		super();
	}
	
	//=========================================================================
	// methods
	//=========================================================================
	/**
	 * Initializes the InstallHandler with all required fields.
	 * 
	 * @param type				The type of the installation operation.
	 * @param feature			The feature being processed.
	 * @param entry				The script entry describing the handler.
	 * @param monitor			The progress monitor for showing progress and for cancellations.
	 * 
	 * @throws CoreException	If the install handler does not validate, a core exception is thrown.
	 *  
	 * @see org.eclipse.update.core.IInstallHandler#initialize(int, org.eclipse.update.core.IFeature, org.eclipse.update.core.IInstallHandlerEntry, org.eclipse.update.core.InstallMonitor)
	 */
	@Override
	public void initialize(int type, IFeature feature, IInstallHandlerEntry entry, InstallMonitor monitor) throws CoreException {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer(new StringBuilder("Initializing RTCInstallHandler for feature ").append(getId(feature)).toString());
		}

		super.initialize(type, feature, entry, monitor);
	}

	/**
	 * Invoked by the configurer to signal that all configuration has completed.
	 * 
	 * @see org.eclipse.update.core.IInstallHandler#completeConfigure()
	 */
	@Override
	public void completeConfigure() throws CoreException {
		// Commands run before the superclass hook. executeCommands catches every Throwable, so a
		// failing command never stops configuration.
		executeCommands(CommandMgr.getInstance().getConfigureCommands(),
				this.feature, 2);
		super.completeConfigure();
	}
	

	/**
	 * Invoked by the configurer to signal that all unconfiguration has completed.
	 * 
	 * @see org.eclipse.update.core.IInstallHandler#completeUnconfigure()
	 */
	@Override
	public void completeUnconfigure() throws CoreException {
		// Unconfigure reuses the configure command list and calls undo on each command instead of
		// execute (phase 3).
		executeCommands(CommandMgr.getInstance().getConfigureCommands(),
				this.feature, 3);
		super.completeUnconfigure();
	}
	
	/** 
	 * Invoked by the installation state delta to signal that the last file in
	 * this one install operation has been installed. The supplied context can
	 * be used to roll back the second part (processing) of any
	 * install/configure operations.
	 * 
	 * @param consumer	the context, former consumeContentRef of this feature.
	 * 
	 * @exception  CoreException  if there was a problem with the post installation of the feature
	 * 
	 * @see org.eclipse.update.core.IInstallHandler#completeInstall(org.eclipse.update.core.IFeatureContentConsumer)
	 */
	@Override
	public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
		// The feature comes from the consumer here; the other phases use this.feature. Phase 1
		// calls execute on each install command.
		executeCommands(CommandMgr.getInstance().getInstallCommands(),
				consumer.getFeature(), 1);
		super.completeInstall(consumer);
	}

	/**  
	 * Invoked by the installation state delta to signal that the last file in
	 * this one uninstall operation has been removed. The supplied context can
	 * be used to roll back the second part (processing) of any uninstalls.
	 * 
	 * @exception  CoreException  if there was a problem with the post uninstallation of the feature
	 * 
	 * @see org.eclipse.update.core.IInstallHandler#completeUninstall()
	 */
	@Override
	public void completeUninstall() throws CoreException {
		// Phase 4 calls undo on the install command list, in the same order as install.
		executeCommands(CommandMgr.getInstance().getInstallCommands(),
				this.feature, 4);
		super.completeUninstall();
	}

	/**
	 * Executes a set of commands during one of the installation phases (install,
	 * undo install, configure, undo configure)
	 * 
	 * @param commands the commands to execute.
	 * @param feature the feature.
	 * @param phase the phase (1 install, 2 configure, 3 unconfigure, 4 uninstall).
	 */
	private void executeCommands(Command[] commands, IFeature feature, int phase) {
		// Returning here also skips loading handler.properties, so an empty phase touches no
		// files.
		if (commands == null || commands.length==0) {
			// nothing to execute
			return;
		}
		
		// The properties are loaded once per phase and the same object is passed to every command
		// in turn.
		Properties commandProperties = getCommandProperties(feature, HANDLER_PROPERTIES);
		if (commandProperties == null) {
			// bad configuration
			return;
		}
		
		Command cmd = null;
		String logMessage = null;
		String warnMessage = null;
		
		// Each command gets its own try block. A Throwable from one command is logged at INFO and
		// the loop moves on, so this method never throws.
		for (int i = 0; i < commands.length; i++) {
			try {
				cmd = commands[i];
				
				// Phase codes: 1 install/execute, 4 uninstall/undo, 2 configure/execute, 3
				// unconfigure/undo. Any other value runs nothing for any command.
				if (1 == phase) {
					// The failure message is bound before the call so the catch block can name the
					// command that failed.
					warnMessage = NLS.bind(
							LogMessages.info_executeInstallCmdFailed, cmd.getId());
					
					if (logger.isLoggable(Level.FINER)) {
						logMessage = NLS.bind(LogMessages.executingInstallCmd, cmd.getId());
						logger.finer(logMessage);
					}

					cmd.execute(feature, commandProperties);
				}
				else if (4 == phase) {
					warnMessage = NLS.bind(
							LogMessages.info_undoInstallCmdFailed, cmd.getId());
					
					if (logger.isLoggable(Level.FINER)) {
						logMessage = NLS.bind(LogMessages.undoingInstallCmd, cmd.getId());
						logger.finer(logMessage);
					}

					cmd.undo(feature, commandProperties);
				}
				else if (2 == phase) {
					warnMessage = NLS.bind(
							LogMessages.info_executeConfigCmdFailed, cmd.getId());
					
					if (logger.isLoggable(Level.FINER)) {
						logMessage = NLS.bind(LogMessages.executingConfigCmd, cmd.getId());
						logger.finer(logMessage);
					}

					cmd.execute(feature, commandProperties);
				}
				else if (3 == phase) {
					warnMessage = NLS.bind(
							LogMessages.info_undoConfigCmdFailed, cmd.getId());
					
					if (logger.isLoggable(Level.FINER)) {
						logMessage = NLS.bind(LogMessages.undoingConfigCmd, cmd.getId());
						logger.finer(logMessage);
					}

					cmd.undo(feature, commandProperties);
				}
			}
			catch (Throwable t) {
				// log error
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, warnMessage, t);
			}
		}
	}
	
	/**
	 * Retrieves properties that will be used by the install handler during
	 * install, configure, etc.
	 * 
	 * @param feature the feature.
	 * @param resourceName the name of the resource to load.
	 * @return the properties.
	 */
	private Properties getCommandProperties(IFeature feature, String resourceName) {
		Properties props = null;
		
		try {
			// When the resource is missing, an empty non-null Properties is returned and no tokens
			// are added. Commands still run, but they see no keys.
			props = new Properties();
			
			InputStream is = InstallHandlerUtils.getFeatureResource(feature, resourceName);
			
			if (is != null) {
				try {
					props.load(is);
					// Tokens are set after load, so they override keys of the same name in
					// handler.properties.
					addTokens(feature, props);
					// If load or addTokens throws, the exception is logged and the partly filled
					// properties are still returned.
				}
				finally {
					is.close();
				}
			}
			
			if (logger.isLoggable(Level.FINER)) {
				String logMessage = NLS.bind(LogMessages.loadedResourceForFeature, 
						new Object[] { resourceName, getId(feature) });
				logger.finer(logMessage);
			}
		}
		catch (Throwable t) {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, "Exception loading feature resource", t); //$NON-NLS-1$
		}
		
		return props;
	}
	
	/**
	 * Adds the following tokens to the specified set of command properties:
	 * 
	 * <ul>
	 * <li>product.install.dir - the installation location of this product</li>
	 * <li>feature.dir - the installation directory + features directory</li>
	 * <li>feature.id - the feature id</li>
	 * <li>feature.version - the feature version</li>
	 * </ul>
	 * 
	 * @param feature the feature.
	 * @param commandProps the set of command properties.
	 */
	private void addTokens(IFeature feature, Properties commandProps) {
		commandProps.setProperty(PRODUCT_INSTALL_DIR, 
				OSUtils.getInstallPath());
		
		File featureDir = getFeatureDirectory(feature);
		// feature.dir is the parent of the feature's own folder. For example, URL path
		// /opt/app/features/f_1.0/ gives /opt/app/features.
		commandProps.setProperty("feature.dir", featureDir.getParent().toString());
		
		commandProps.setProperty("feature.id", getId(feature));
		commandProps.setProperty("feature.version", getVersion(feature));
	}
	
	/**
	 * Retrieves the install directory of the specified feature.
	 * 
	 * @param feature the feature.
	 * @return the directory.
	 */
	private File getFeatureDirectory(IFeature feature) {
		String dir = InstallHandlerUtils.getFeatureURL(feature).getPath();
		if (!dir.endsWith("/")) //$NON-NLS-1$
			dir += "/"; //$NON-NLS-1$
		
		return new File(dir);
	}
	
	/**
	 * Retrieves the id of the specified feature.
	 * 
	 * @param feature the feature. 
	 * @return the id.
	 */
	public static String getId(IFeature feature) {
		// Used in log messages throughout; a null feature or identifier throws here.
		return feature.getVersionedIdentifier().getIdentifier();
	}
	
	/**
	 * Retrieves the version of the specified feature.
	 * 
	 * @param feature the feature. 
	 * @return the version.
	 */
	public static String getVersion(IFeature feature) {
		return feature.getVersionedIdentifier().getVersion().toString();
	}

}
