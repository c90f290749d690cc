package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Implementation for the ChatLoggingApiPlugin so the ChatLoggingAPIPlugin
 * interface doesn't become polluted. There is not much difference between this
 * Class and the ChatLoggingAPIPlugin.
 * 
 */
public class ChatLoggingPlugin extends Plugin {
	/**
	 * Plug-in ID
	 */
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.chat.logging.impl"; //$NON-NLS-1$

	/**
	 * <code>java.util.logging.Logger</code> instance used for logging
	 */
	private static final Logger logger =
		Logger.getLogger(ChatLoggingPlugin.class.getName());

	/**
	 * Settings dir path
	 */
	private static final String SETTINGS_PATH =
		".metadata" + File.separator + ".plugins" + File.separator +
		"org.eclipse.core.runtime" + File.separator + ".settings";
    /**
     * Old chat prefs name
     */
    private static final String OLD_CHAT_PREFS = PLUGIN_ID + ".prefs";
    /**
     * New chat prefs name
     */
    private static final String NEW_CHAT_PREFS = "com.ibm.collaboration.realtime.chat.logging.prefs";

	/**
	 * The singleton object
	 */
	private static ChatLoggingPlugin plugin;

	/**
	 * The optimized root directory path
	 */
	private String m_RootPath = null;

	/**
	 * Default constructor. Stores <i>this </i> to {@link #plugin}.
	 */
	public ChatLoggingPlugin() {
		super();
		// The singleton is set here and cleared in stop, so getDefault returns null once the
		// plug-in has stopped.
		plugin = this;
	}

	/**
	 * Starts the plug-in and moves the old chat logging preferences file to
	 * the new name if only the old one exists.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		final String installLoc = OSUtils.getConfigPath();
		final File oldPrefs =
			new File(installLoc + SETTINGS_PATH + File.separator
				+ OLD_CHAT_PREFS);
		final File newPrefs =
			new File(installLoc + SETTINGS_PATH + File.separator
				+ NEW_CHAT_PREFS);

		// Migrates only when the old file exists and the new one does not, so existing new
		// settings are never overwritten.
		if (oldPrefs.exists() && !newPrefs.exists()) {
			logger.fine("Renaming old chat loggin preferences");
			// copy the old file to the new file name, then delete the old one
			try {
				// The old file is deleted only after the copy returns. An IOException from either
				// step is logged at FINE and leaves the old file where it is.
				newPrefs.createNewFile();
                FileUtils.copy(oldPrefs, newPrefs);
                oldPrefs.delete();
			} catch (IOException e) {
				logger.log(Level.FINE, "Failed to rename old chat logging prefs",
					e);
				newPrefs.delete();
			}
        }
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(final BundleContext context) throws Exception {
		// Cleared before the superclass stops.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ChatLoggingPlugin getDefault() {
		return plugin;
	}

	/**
	 * Get the root directory where the transcripts are stored
	 * 
	 * @return the root directory
	 */
	public String getLogFolderPath() {
		/* if not set, read pref if any */
		if (m_RootPath == null) {
			m_RootPath =
				ChatLoggingApiPlugin.getDefault().getRootLocation(false);
			// A missing or empty preference falls back to the default root. The result is kept in
			// m_RootPath, so later preference changes do not reach this instance.
			if ((m_RootPath == null) || m_RootPath.equals("")) {
				m_RootPath = ChatLoggingApiPlugin.getDefaultRootPath();
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "ChatLoggingPlugin found chat history folder path pref set to [{0}]", m_RootPath);
				}

            }
		}

		/* check if not absolute path */
		if (!(new File(m_RootPath).isAbsolute())) {

			// A relative path is resolved against user.home. For example, on a "/" separator
			// system "chats" becomes "/chats" and then "<home>/chats". The result is stored back,
			// so this runs at most once.
			String userHome = System.getProperty("user.home");

			/* patch missing separator */
			if (!m_RootPath.startsWith(File.separator)) {
				m_RootPath = File.separator + m_RootPath;
			}

			m_RootPath = userHome + m_RootPath;
		}

		return (m_RootPath);

	}
}
