/*
 * Holds localized log message strings as public static fields, which the static initializer fills
 * from the logmessages resource bundle when the class is first loaded.
 */
package com.ibm.collaboration.realtime.installhandler.base.strings;

import org.eclipse.osgi.util.NLS;

public class LogMessages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.installhandler.base.strings.logmessages"; //$NON-NLS-1$

	public static  String executingInstallCmd;
	public static  String undoingInstallCmd;
	public static  String executingConfigCmd;
	public static  String undoingConfigCmd;	
	
	public static  String loadedResourceForFeature;
	public static  String warn_unableToLoadFeatureResource;
	
	public static  String warn_exCopyingFile;
	public static  String noFileCopyProps;
	public static  String noDirCopyProps;
	public static  String processingCopyCmd;	
	public static  String processingDirCopyCmd;
	public static  String replacingFile;
	
	public static  String pluginCustomizationNotFound;

	public static  String locatedPluginCustomization;
	

  static {
    // NLS assigns each public static String field the bundle value whose key matches the field
    // name, so renaming a field requires renaming its key.
    NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
  }

  private LogMessages() {}
}
