/*
 * Holds the install handler's log message texts as public static string fields. The fields are
 * filled once, from a properties bundle, when the class is first loaded.
 */
package com.ibm.collaboration.realtime.installhandler.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log messages of the feature install handler and its commands.
 */
public class LogMessages extends NLS
{
	/**
	 * Each field gets the bundle value whose key is spelled exactly like the field name, so a
	 * field and its key must be renamed together.
	 */
	public static String executingConfigCmd;
	public static String executingInstallCmd;
	public static String info_exInRunExecInputHandler;
	public static String info_executeConfigCmdFailed;
	public static String info_executeInstallCmdFailed;
	public static String info_undoConfigCmdFailed;
	public static String info_undoInstallCmdFailed;
	public static String loadedResourceForFeature;
	public static String locatedPluginCustomization;
	public static String noFileCopyProps;
	public static String pluginCustomizationNotFound;
	public static String processingCopyCmd;
	public static String replacingFile;
	public static String undoingConfigCmd;
	public static String undoingInstallCmd;
	public static String warn_exCopyingFile;
	public static String warn_unableToLoadFeatureResource;

	/**
	 * This is the base name of the properties file looked up on the class path, without its
	 * extension.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.installhandler.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Runs before any field can be read, so callers never see the fields before the texts are
	 * loaded.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * The class only carries static texts, so it has no instances.
	 */
	private LogMessages() {}
}
