package com.ibm.collaboration.realtime.magiccarpet.strings;

import org.eclipse.osgi.util.NLS;

/**
 * The <code>LogMessages</code> class provides a type-safe way to access all logable message strings
 */
public final class LogMessages extends NLS
{
	/**
	 * This is the base name of the properties bundle. NLS resolves it to logmessages.properties
	 * and its locale variants in this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.magiccarpet.strings.logmessages";

	static
	{
		// NLS assigns each public static String field below the bundle value whose key has the
		// same name. The fields must therefore stay public, static and non-final, and their names
		// must match the keys exactly. Renaming a field without renaming its key leaves that field
		// holding a placeholder message instead of the text.
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * The class holds only the static message fields, so it is never instantiated.
	 */
	private LogMessages()
	{
		// do not instantiate
	}

	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_0;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_1;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_14;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_16;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_19;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_2;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_20;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_27;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_28;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_3;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_32;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_4;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_6;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MagicCarpetExtensionLoader_9;

	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MessageProcessor_0;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MessageProcessor_9;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String MessageProcessor_10;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String exNotifyingMsgProcessorListener;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String checkingMsgEventConditions;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String failedToMeetCondition;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String loadingMagicCarpetDelegate;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String workThreadRunningWorkItem;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String unexpectedExInWorkThread;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String unexpectedExInWorkItemRunnable;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String unexpectedExInAfterProcessing;
	/**
	 * @see <code>logmessages.properties</code>
	 */
	public static String unexpectedExHandlingMsgEvent;
}
