/*
 * Holds the account store's log message texts as static strings. They are loaded once, when the
 * class initializes, from a properties bundle whose keys match the field names. Callers read the
 * fields directly, and the class is never instantiated.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.strings;

import org.eclipse.osgi.util.NLS;

/**
 * This class provides the logging messages for the account store.
 */
@SuppressWarnings("nls")
public final class LogMessages extends NLS {

	/**
	 * Bundle base name that NLS resolves to logmessages.properties, and any locale variants, in
	 * this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.im.community.accountstore.strings.logmessages"; //$NON-NLS-1$

	/**
	 * Private so the class serves only as a holder for static fields.
	 */
	private LogMessages() {
	}

	/**
	 * NLS.initializeMessages assigns each public static String from the bundle entry whose key
	 * equals the field name. The fields must stay public, static and non-final for that assignment
	 * to work, and renaming a field means renaming its key too.
	 */
	public static String warn_failedToWritePass;
	
	public static String warn_failedToReadPassFromAccount;
	
	public static String info_exDeletingAccount;

	public static String info_exUpdatingAccount;

	public static String platformLoginSuccess;
	
	public static String warn_failedToGetPassFromOsSvc;
	
	public static String removingDeadAccount;
	
	public static String err_exceptionUpatingComm;
	
	public static String err_exceptionGettingLoginToken;
	
	public static String info_exceptionCreatingAccount;
	
	public static String info_exNotifyingListener;
	
	public static String warn_subjectContainsMultipleCookies;
	
	public static String notUpdatingAltConfig;
	
	/**
	 * Keys in this numbered series are matched by name like the others, so adding, removing or
	 * renumbering a field must be mirrored in the bundle.
	 */
	public static String AccountStoreHelper_0;
	public static String AccountStoreHelper_1;
	public static String AccountStoreHelper_2;
	public static String AccountStoreHelper_3;
	public static String AccountStoreHelper_4;
	public static String AccountStoreHelper_5;
	public static String AccountStoreHelper_6;
	public static String AccountStoreHelper_7;
	public static String AccountStoreHelper_8;
	public static String AccountStoreHelper_9;
	public static String AccountStoreHelper_10;
	public static String AccountStoreHelper_11;
	public static String AccountStoreHelper_12;
	public static String AccountStoreHelper_13;
	public static String AccountStoreHelper_14;
	public static String AccountStoreHelper_15;
	public static String AccountStoreHelper_16;
	public static String AccountStoreHelper_17;
	public static String AccountStoreHelper_18;
	public static String AccountStoreHelper_19;
	public static String AccountStoreHelper_20;
	public static String AccountStoreHelper_21;
	public static String AccountStoreHelper_22;
	public static String AccountStoreHelper_23;
	public static String AccountStoreHelper_24;
	public static String AccountStoreHelper_25;
	public static String AccountStoreHelper_26;
	public static String AccountStoreHelper_27;
	public static String AccountStoreHelper_28;

	public static String AccountStoreHelper_29;

	public static String AccountStoreHelper_30;

	public static String AccountStoreHelper_31;

	public static String AccountStoreHelper_32;

	public static String AccountStoreHelper_33;
	public static String AccountStoreHelper_34;

	public static String AccountStoreHelper_35;

	public static String AccountStoreHelper_36;

	public static String AccountStoreHelper_37;
	public static String AccountStoreHelper_38;

	public static String AccountStoreHelper_39;

	public static String AccountStoreHelper_40;

	public static String AccountStoreHelper_41;

	public static String AccountStoreHelper_42;

	public static String AccountStoreHelper_43;

	public static String AccountStoreHelper_44;

	public static String AccountStoreHelper_45;


	/**
	 * A field with no matching key receives placeholder missing-message text from NLS rather than
	 * null, so a gap shows up in the logs instead of failing.
	 */
	public static String AccountStoreHelper_46;
	public static String AccountStoreHelper_47;

	public static String AccountStoreHelper_48;

	public static String AccountStoreHelper_49;
	public static String AccountStoreHelper_50;

	public static String AccountStoreHelper_51;

	public static String AccountStoreHelper_52;
	public static String AccountStoreHelper_53;
	public static String AccountStoreHelper_54;
	public static String AccountStoreHelper_55;

	public static String AccountStoreHelper_56;
	public static String AccountStoreHelper_57;
	public static String AccountStoreHelper_58;
	public static String AccountStoreHelper_59;
	public static String AccountStoreHelper_60;
	public static String AccountStoreHelper_61;
	/**
	 * Every field is filled when the static block below runs on the first use of the class, so any
	 * read of these fields already sees the loaded text.
	 */
	public static String AccountStoreHelper_62;

	static {
		// initialize resource bundle strings for this class
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
