/*
 * Holds the localized user-interface strings for the instant poll feature as public static fields,
 * which Eclipse's NLS support fills in when the class is first loaded. The static initializer
 * passes BUNDLE_NAME and this class to NLS.initializeMessages, which matches each field name to a
 * key in the properties bundle and assigns that key's text. Other code then reads the fields
 * directly, for example Messages.sendPoll.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so that initializeMessages can set these public static String fields by reflection.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle, so messages.properties and its locale variants are
	 * looked up in this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.messages"; //$NON-NLS-1$
	/**
	 * Each field name has to match a key in the bundle exactly, so renaming a field means renaming
	 * its key too.
	 */
	public static String poll_result_viewing_warning;
	public static String PollCastSessionWindow_0;
	public static String instantPollResultsTitle;
	public static String PollCastSessionWindow_2;
	public static String PollCastSessionWindow_3;
	public static String save_poll_results;
	public static String PollCastResultsComposite_0;
	public static String PollCastResultsComposite_1;
	public static String PollCastResultsComposite_6;
	public static String PollCastResultsComposite_7;
	public static String PollCastResultsComposite_8;
	public static String PollCastResultsComposite_9;
	public static String PollCastResultsComposite_10;
	public static String PollCastResultsComposite_11;
	public static String PollCastResultsComposite_13;
	public static String PollCastResultsComposite_14;
	public static String PollCastResultsComposite_16;
	public static String PollCastResultsComposite_17;
	public static String PollCastResponseComposite_0;
	public static String PollCastResponseComposite_2;
	public static String PollCastResponseComposite_3;
	public static String PollCastResponseComposite_8;
	public static String PollCastResponseComposite_9;
	public static String PollCastResponseComposite_1;
	public static String PollCastBroadcastWizardPage_0;
	public static String PollCastBroadcastWizardPage_1;
	public static String PollCastBroadcastWizardPage_36;
	public static String PollCastBroadcastWizardPage_37;
	public static String PollCastBroadcastWizardPage_47;
	public static String PollCastBroadcastWizardPage_48;
	public static String PollCastPlugIn_0;
	
	public static String intro;
	public static String promptQuestion;
	public static String btnMulti;
	public static String promptChoice;
	public static String promptOrder;
    public static String btnAddChoice;
    public static String btnRemove;
    public static String btnMoveUp;
    public static String btnMoveDown;
    public static String infolabel;
    public static String startchat;
    
    public static String view_poll_results;
    public static String sent_poll_at;
    
    public static String pollResultsQuestionPrompt;
    public static String respondersVotes;
    public static String usersInappropriate;
    
    public static String menuTool;
    public static String sendPoll;
    public static String inviteMembers;
    public static String closeButton;
    public static String productName;
    public static String InstantPoll;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated, since it only holds static
	 * fields.
	 */
	private Messages() {
	}
}
