package com.ibm.collaboration.realtime.installhandler.commands;

import com.ibm.collaboration.realtime.installhandler.RTCInstallHandler;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.update.core.IFeature;

/**
 * Command to move the existing launcher ini to an archived location and copy the 
 * payload that replaces it.
 * 
 *  
 */
public class LauncherIniCommand extends BaseCommand {

	//=========================================================================
	// fields
	//=========================================================================
	private static final String PROP_PATH = "launcher.ini.path";
	
	/** Property used to indicate if we should save the original archived .ini. */
	private static final String PROP_BACKUP_ORIG = "backupOrigLauncherIni";

	/**
	 * Chosen by OS in getLauncherIniFileName. On any other system the name is null.
	 */
	private static final String LAUNCHER_LINUX = "eclipse.ini";
	private static final String LAUNCHER_WIN32 = "sametime.ini";
	
	
    //=========================================================================
    // constructors 
    //=========================================================================
	public LauncherIniCommand() {
		super();
	}

    //=========================================================================
    // methods
    //=========================================================================

	@Override
	public void execute(IFeature feature, Properties commandProperties) throws Exception {
		// The path names a resource inside the feature, read through getFeatureResource, not a
		// file on disk.
		String iniPath = commandProperties.getProperty(PROP_PATH);
		if (iniPath != null && iniPath.length() > 0) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(new StringBuilder("Loading resource ").append(iniPath)
							.append(" from feature ").append(RTCInstallHandler.getId(feature))
							.toString()); //$NON-NLS-1$
			}
			
			InputStream is = getFeatureResource(feature, iniPath);
			if (is == null)
				return;
			
			// Backup runs before replace so the original becomes .st.keep before the new file is
			// written. The new file goes through token replacement.
			backupLauncherIni(commandProperties);
			replaceLauncherIni(is, commandProperties);
		}
	}
	
	/** Undoes the actions of replacing the current launcher ini with our own. */
	@Override
	public void undo(IFeature feature, Properties commandProperties) throws Exception {
		String iniPath = commandProperties.getProperty(PROP_PATH);
		// Undo restores whenever the path property is set, even if execute skipped because the
		// resource was missing.
		if (iniPath != null && iniPath.length() > 0) 
			// if path was specified, it was replaced
			restoreOriginalLauncherIni(commandProperties);
	}
	
	

	
	/**
	 * Replaces the existing launcher ini with a new file.
	 * 
	 * @param is
	 * @throws IOException
	 */
	private void replaceLauncherIni(InputStream is,	
								Properties commandProperties) throws IOException {
		// The four-argument overload always resolves tokens and writes through a .temp file in the
		// install directory.
		replaceFile(is, OSUtils.getInstallPath(), 
								getLauncherIniFileName(), 
								commandProperties);
	}
	

	/**
	 * Moves the existing launcher ini to the .st.keep file.
	 */
	private void backupLauncherIni(Properties commandProperties) {
		// A missing property means true. Any value other than "true" (ignoring case) turns the
		// backup off.
		boolean doBackup = 
			Boolean.valueOf(commandProperties.getProperty(PROP_BACKUP_ORIG, "true")).booleanValue();
		
		if (doBackup) {
			backupFile(OSUtils.getInstallPath(), getLauncherIniFileName());
		}
	}
	
	/**
	 * Restores the launcher ini from the .st.keep file.
	 */
	private void restoreOriginalLauncherIni(Properties commandProperties) {
		// This must read the same value as execute did. Otherwise a kept backup is not restored,
		// or a restore is tried with no backup.
		boolean doRestore = 
			Boolean.valueOf(commandProperties.getProperty(PROP_BACKUP_ORIG, "true")).booleanValue();

		if (doRestore) {
			restoreFile(OSUtils.getInstallPath(), getLauncherIniFileName());
		}
	}

	/**
	 * Retrieves the name of the launcher ini file.  Linux uses eclipse.ini;
	 * win32 uses sametime.ini.
	 * 
	 * @return the file name, or <code>null</code> on other systems.
	 */
	private String getLauncherIniFileName() {
		String fileName = null;
		
		if (OSUtils.isLinux())
			fileName = LAUNCHER_LINUX;
		else if (OSUtils.isWin32())
			fileName = LAUNCHER_WIN32;
		else
			fileName = null;
		
		return fileName;
	}
}
