/*
 * Holds the texts of the update-notification preference page, the customize wizard pages and the
 * scheduler as public static String fields. NLS.initializeMessages fills these fields once, when
 * the class loads, from the properties bundle named below. Each field takes the value of the key
 * with the same name.
 */
package com.ibm.esupport.notification.internal.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the update-notification preference page, the customize wizard and the scheduler.
 */
public class NotificationMessages extends NLS {
	/**
	 * The base name is resolved to messages.properties in this package, plus its locale variants
	 * such as messages_fr.properties.
	 */
	private static final String BUNDLE_NAME = "com.ibm.esupport.notification.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * The fields are not final because NLS assigns them by reflection after the class is created.
	 */
	public static String AutomaticUpdatesPreferencePage_UpdateSchedule;
	public static String AutomaticUpdatesPreferencePage_at;
	public static String AutomaticUpdatesPreferencePage_findOnSchedule;
	public static String AutomaticUpdatesPreferencePage_findOnStart;
	public static String AutomaticUpdatesPreferencePage_findUpdates;
	public static String AutomaticUpdatesPreferencePage_isAValidRemoteSite;
	public static String AutomaticUpdatesPreferencePage_onlyUseThisRemoteSite;
	public static String AutomaticUpdatesPreferencePage_remoteSite;
	public static String AutomaticUpdatesPreferencePage_remoteSiteValidationTitle;
	public static String AutomaticUpdatesPreferencePage_searchLocationEnable;
	public static String AutomaticUpdatesPreferencePage_urlLocation;
	public static String AutomaticUpdatesPreferencePage_useThisRemoteSiteInAddition;
	public static String AutomaticUpdatesPreferencePage_validateUrl;
	public static String FindProductsPage_0;
	public static String FindProductsPage_1;
	public static String FindProductsPage_2;
	public static String FindProductsPage_4;
	public static String ProxyPrefsPage_0;
	public static String ProxyPrefsPage_1;
	public static String ProxyPrefsPage_2;
	public static String ProxyPrefsPage_4;
	public static String ProxyPrefsPage_5;
	public static String ProxyPrefsPage_6;
	public static String UpdaterPrefsPage_0;
	public static String UpdaterPrefsPage_1;
	public static String UpdaterPrefsPage_12;
	public static String UpdaterPrefsPage_13;
	public static String UpdaterPrefsPage_4;
	public static String NotificationStartup_everyDay;
	public static String NotificationStartup_job;

	static {
		// This runs once, in the class initializer, before any field is first read.
		NLS.initializeMessages(BUNDLE_NAME, NotificationMessages.class);
	}

	/**
	 * The private constructor means the class is only used through its static fields.
	 */
	private NotificationMessages() {
	}
}
