/*
 * Holds the broadcast suite's user-visible texts as public static strings. When the class is first
 * loaded, Eclipse NLS fills each field from the messages bundle, matching each field name to a
 * key.
 */
package com.ibm.collaboration.realtime.bcs.strings;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {

	/**
	 * Base name of the properties bundle that NLS resolves, with its locale variants, in this
	 * package, so renaming a field means renaming its key there too.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.strings.messages"; //$NON-NLS-1$

	public static String PrefCommIntro;
	public static String PrefCommPrompt;
	public static String PrefDefComm;
	public static String alertingOptions;
	public static String alertingOptionsDot;
	public static String all;
	public static String all_applications;
	public static String all_communities;
	public static String appsBroadcasts;
	public static String broadcastSuite;
	public static String changeNeedRestart;
	public static String chatRoomWindow;
	public static String chatRoomWindowLbl;
	public static String chatRoomWindowST;
	public static String chatRoomWindowWeb;
	public static String connectedToBroker;
	public static String couldNotConnect;
	public static String enableTabbedChats;
	public static String incorrectAuth;
	public static String notLicensed;
	public static String notLicensedTitle;
	public static String onlineRecipients;
	public static String productName;
	public static String select_a_community;
	public static String settingAlertOptions;
	public static String settings;
	public static String showChatsSeparateWindow;
	public static String svrUserIdentity;
	public static String theseSettingsAffect;
	public static String tryingToConnect;
	public static String privateCommunityDescription;
	public static String notifyOpen;
	public static String notifyModeratedPublish;
	public static String notifyModeratedSubscribe;
	public static String notifyPrivate;

	static {
		// initializeMessages sets every public static String field by reflection, including the
		// fields declared below this block. Those fields have no initializer, so nothing resets
		// them after this block runs.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String AdvSvrPageDescription;
	public static String AdvSvrName;
	public static String AdvSvrPort;
	public static String AdvSvrToolsName;
	public static String AdvSvrUseHTTPS;
	public static String AdvSvrRootContext;
	public static String AdvSvrUseTokens;
	public static String AdvSvrUseProxy;
	public static String AdvSvrProxyHost;
	public static String AdvSvrProxyPort;
	public static String AdvSvrProxyUser;
	public static String AdvSvrReverseProxyURL;
	public static String AdvSvrReverseProxyUser;

	/**
	 * Private because only the static fields are used.
	 */
	private Messages() {
	}
}
