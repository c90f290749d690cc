package com.ibm.collaboration.realtime.livetext.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Strings used by log messages.
 */
public final class LogMessages extends NLS {

	/** The filename of the properties file loaded by this class for its strings. */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.livetext.strings.logmessages" ; //$NON-NLS-1$


	// Init the package-level strings

	public static String RegisterSwitcher;
	/**
	 * Fields are filled from the bundle when the class loads; a field with no matching key gets no
	 * value from the bundle.
	 */
	public static String MissingTempPersp;
    public static String checkingLocalCache;
    public static String localCacheMatches;
    public static String remoteDirectoryMatches;
    public static String registerPrefListener;
    public static String  liveTextPrefUpdate;
    public static String  enablementUpdate;
    public static String  disablementUpdate;
    public static String  notInitingLiveText;

	/** Static Initializer. Loads strings from the file given by BUNDLE_NAME. */
	static {
		// Fills each public static String field from the same-named key in the properties bundle,
		// so a field name must match its key exactly.
		NLS.initializeMessages( BUNDLE_NAME , LogMessages.class ) ;
	}

	/** Private constructor of class - no instances created. */
	private LogMessages() { }
}
