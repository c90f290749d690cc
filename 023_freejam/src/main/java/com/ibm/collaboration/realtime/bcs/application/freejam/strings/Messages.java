/*
 * Holds localized user-interface strings, loaded once per class load from a message bundle into
 * static fields.
 */
package com.ibm.collaboration.realtime.bcs.application.freejam.strings;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {

    /**
     * Resolves to a messages properties file, with locale variants, in this package.
     */
    private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.application.freejam.strings.messages";

	// Localized strings, filled in by NLS from the message bundle
	public static String warning;
	/**
	 * Each field name must match a bundle key exactly to receive its value.
	 */
	public static String in_order_to_participate;
	public static String sametime;
	public static String join_freejam;
	public static String topic_colon;
	public static String intro;
	public static String broadcast_chat;
	public static String broadcast_chat_for_community_and_user; 
	public static String broadcast_chat_from_community;
	public static String menuTool;
	public static String startChat;
	
	static {
		// Runs at class load, so the fields are filled before any first read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
        // Do not instantiate
    }
}
