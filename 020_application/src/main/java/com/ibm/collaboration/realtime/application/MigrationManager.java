package com.ibm.collaboration.realtime.application;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Manages migration of older Sametime settings to newer ones
 *
 */
public class MigrationManager {

	/**
	 *  new sametime data file in the workspace
	 */
	private File sametimeDataFile;

	/**
	 * new buddy list data file in the workspace
	 */
	private File buddyListDataFile;

	/**
	 * all the migrator extensions
	 */
	private final List migratorList = getMigrators();

	/**
	 * logger for this class
	 */
	private static final Logger logger = Logger.getLogger(MigrationManager.class.getName());

	/*
	 * constructor, determines the target data files in the workspace
	 * if there are migrator extensions
	 */
	MigrationManager() {
		// migratorList is set by its field initializer before this body runs. It is null when no
		// usable migrator extension exists, and then both data files stay null.
		if(migratorList != null) {
			// determine the sametime metadata directory within the workspace
			// where some of the data will be migrated to
			Location wsLocation = Platform.getInstanceLocation();
			URL wsURL = wsLocation.getURL();
			// Only a file: URL maps to a local directory. For any other protocol both data files
			// stay null and migration is skipped.
			if (wsURL.getProtocol().equals("file")) {
				String configPath = wsURL.getPath();
				// Drop one trailing separator so the joins below do not double it.
				if (configPath.endsWith(File.separator)) {
					configPath = configPath.substring(0, configPath.length() - 1);
				}
				// on Windows, platform URL path can come with a slash preceding the
				// drive letter, for example /c:/...
				// if so, remove the slash
				String osName = System.getProperty("os.name");
				osName = osName.toLowerCase();
				if (osName.startsWith("win")) {
					// if configPath has a colon at index 2, remove a leading slash
					if (configPath.length() > 3 && configPath.charAt(2) == ':') {
						char firstChar = configPath.charAt(0);
						if (firstChar == '/' || firstChar == '\\') {
							configPath = configPath.substring(1);
						}
					}
				}

				// ensure there is a .metadata/.plugins directory in the metadata
				String pluginDataPath = configPath
						+ File.separator + ".metadata"
						+ File.separator + ".plugins";
				File pluginDataDir = new File(pluginDataPath);
				if ( ! pluginDataDir.exists()) {
					// mkdirs creates any missing parents. Its result is ignored because existence
					// is checked again below.
					pluginDataDir.mkdirs();
					pluginDataDir = new File(pluginDataPath);
				}

				// Every stage needs an existing, writable directory. Any failure leaves both data
				// files null, which disables migration.
				if(pluginDataDir.exists() && pluginDataDir.canWrite()) {
					// ensure the com.ibm.collaboration.realtime.community.sametime directory exists
					String sametimeDataPath =
						pluginDataPath + File.separator + "com.ibm.collaboration.realtime.community.sametime";
					File sametimeDataDir = new File(sametimeDataPath);
					if ( ! sametimeDataDir.exists()) {
						// mkdir is enough here because .plugins was confirmed to exist above.
						sametimeDataDir.mkdir();
						sametimeDataDir = new File(sametimeDataPath);
					}
					if(sametimeDataDir.exists() && sametimeDataDir.canWrite()) {

						// ensure the com.ibm.collaboration.realtime.imhub directory exists
						String imhubDataPath =
							pluginDataPath + File.separator + "com.ibm.collaboration.realtime.imhub";
						File imhubDataDir = new File(imhubDataPath);
						if ( ! imhubDataDir.exists()) {
							imhubDataDir.mkdir();
							imhubDataDir = new File(imhubDataPath);
						}

						// Both files are assigned together, so they are either both set or both
						// null.
						if(imhubDataDir.exists() && imhubDataDir.canWrite()) {
							// now it is time to make the files corresponding to the new locations
							sametimeDataFile = new File(sametimeDataDir.getAbsolutePath()
								+ File.separator + "community-config.xml");
							buddyListDataFile = new File(imhubDataDir.getAbsolutePath()
								+ File.separator + "buddylist.xml");
						}
					}
				}
			}
		}
	}

	/*
	 * Checks if there are migrator extensions and the new data files do not exist yet
	 */
	boolean shouldInvokeMigrators() {
		boolean result = false;
		// sametimeDataFile will be null if we cannot write to the workspace metadata directory
		// in which case, we should not migrate
		if (migratorList != null && sametimeDataFile != null && buddyListDataFile != null) {
			// Migration runs only when neither target file exists yet. An existing file in either
			// location blocks it.
			if (!sametimeDataFile.exists() && ! buddyListDataFile.exists()) {
				result = true;
			}
		}
		return result;
	}

	/*
	 * Calls the 'migrate' methods of the registered IMigrator extensions,
	 * until one returns success.
	 */
	boolean invokeMigrators() {
		boolean done = false;
		if (sametimeDataFile != null && buddyListDataFile != null) {
			// Stops at the first migrator whose migrate() returns true. Later migrators are not
			// called, so list order matters.
			for(int index = 0; !done && index < migratorList.size(); ++index) {
				IMigrator migrator = (IMigrator) migratorList.get(index);
				// Each migrator is given both target files before migrate() is called.
				migrator.setSametimeDataFile(sametimeDataFile);
				migrator.setBuddyListDataFile(buddyListDataFile);
				done = migrator.migrate();
			}
		}

		return done;
	}

	/*
	 * Retrieves the com.ibm.collaboration.realtime.application.migrator extensions, if any
	 */
	List getMigrators() {
		List migrators = null;
		IMigrator migrator = null;
		String pluginId = RTCMainPlugin.getDefault().getBundle().getSymbolicName();
		// The point is looked up as this plugin's symbolic name plus "migrator".
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(pluginId, "migrator");
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int index = 0; migrator == null && index < extensions.length; ++index) {
				IExtension extension = extensions[index];
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for (int j = 0; j < elements.length; ++j) {
					// A failing contribution, for example one whose class cannot be created, is
					// logged and skipped. The remaining elements are still processed.
					try {
						if ("migrator".equals(elements[j].getName())) {
							Object node = elements[j].createExecutableExtension("migratorClass");
							// Elements whose class does not implement IMigrator are dropped
							// without a log entry.
							if (node instanceof IMigrator) {
								if (migrators == null) {
									migrators = new ArrayList();
								}
								migrators.add(node);
							}
						}
					}
					catch (Throwable t) {
						if (logger.isLoggable(Level.WARNING))
						{
							logger.log(Level.WARNING, t.getMessage(), t);
						}
					}
				}
			}
		}
		// Returns null, not an empty list, when nothing usable was found. Callers test for null.
		return migrators;
	}

}
