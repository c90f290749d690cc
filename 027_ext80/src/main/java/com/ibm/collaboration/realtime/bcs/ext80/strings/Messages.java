/*
 * Holds the plugin's localized UI strings as public static fields, which Eclipse NLS fills once
 * when the class loads.
 */
package com.ibm.collaboration.realtime.bcs.ext80.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS copies each key's value into the static String field
	 * of the same name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.ext80.strings.messages"; //$NON-NLS-1$

	/**
	 * Field names must match bundle keys exactly, case included, such as selectEventTypeDialog.
	 */
	public static String All;
	public static String AllCommunities;
	public static String AllTypes;
	public static String BroadcastSuite;
	public static String BtnCreateNew;
	public static String BtnRemove;
	public static String MsgCreateNew;
	public static String MsgRemove;
	public static String TitleRemove;
	public static String selectEventTypeDialog;
	public static String selectEventTypeMessage;
	public static String broadcastType;
	public static String communityColon;
	public static String productName;
	public static String saveButton;
	public static String AllMsgTypeAllComPreference;
	public static String AllMsgTypePreference;
	public static String SelectedPreference;
	public static String FeatureSelectedPreference;

	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Callers read the static fields directly, so no instance is needed.
	 */
	private Messages() {
	}
}
