/*
 * Holds the chat window's user-visible strings, filled from the messages bundle when the class is
 * first loaded; each public static field is read from the bundle key of the same name.
 */
package com.ibm.collaboration.realtime.chatwindow.strings;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.chatwindow.strings.messages"; //$NON-NLS-1$

	public static String InviteDialog_chat_with_new;
	public static String InviteOthersDialog_0;
	public static String ImChatWindowHandler_37;
	public static String allowOthersToSeeTranscript;
	public static String cancel;
	public static String cannotOpenChatDnd1;
	public static String chatServicesNotAvailable;
	public static String couldNotJoinChat;
	public static String couldNotJoinChatGeneral;
	public static String dialog_invite_to_meeting;
	public static String do_not_show_again;
	public static String emailMenuItem1;
	public static String entered_the_chat;
	/**
	 * Takes the partner's name as its single argument when ParticipantLabelProvider binds it.
	 */
	public static String left_the_chat;
	public static String notAuthorizedGeneric;
	public static String sametime;
	public static String there_was_an_error_opening_a_chat2;
	public static String unableToChatTitle;
	public static String unableToChatTitle1;
	public static String watchLimitExceededMsg;
	public static String chat_with;
	public static String chat_with_many;
	public static String send;
	public static String partner_not_available;
	public static String more;

	static {
		// Adding a string means adding both a field here and a key with the same name in the
		// bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated and serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
