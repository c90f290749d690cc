package com.ibm.collaboration.realtime.livetext.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Strings used by the plugin
 */
public final class Messages extends NLS {

	/** The filename of the properties file loaded by this class for its strings. */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.livetext.strings.messages" ; //$NON-NLS-1$


	// Init the package-level strings

	public static String identifyPersonDialogTitle;
	/**
	 * User-visible text, loaded together with the other fields by the static initializer below.
	 */
	public static String noMatchesFoundMessage;
    public static String cannotLaunchChatHistory;
    public static String cannotLaunchChatHistoryTitle;
	public static String identifyPersonDialogSearchPrompt;
	public static String identifyPersonDialogSearchButton;
	public static String identifyPersonDialogMatchesPrompt;
    public static String identifyPersonDialogMatchesTitle;
    public static String identifyPersonDialogMatchesEmail;
    public static String identifyPersonDialogMatchesNoTitle;
    public static String identifyPersonDialogMatchesNoEmail;
    public static String actionsDialogTitle;
    public static String actionsDialogPrompt;
	public static String actionsDialogCloseButton;

	/** Static Initializer. Loads strings from the file given by BUNDLE_NAME. */
	static {
		// Assigns each public static String field the value of the bundle key with the same name.
		// Renaming a field without renaming its key leaves that field without its bundle text.
		NLS.initializeMessages( BUNDLE_NAME , Messages.class ) ;
	}

	/** Private constructor of class - no instances created. */
	private Messages() { }
}
