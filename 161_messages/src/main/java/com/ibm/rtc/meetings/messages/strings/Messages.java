package com.ibm.rtc.meetings.messages.strings;

import org.eclipse.osgi.util.NLS;

/**
 * NLS assigns every public static String field here from the key of the same name in the messages
 * bundle when the class loads, so renaming a field means renaming its key too.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.messages.strings.messages"; //$NON-NLS-1$

	public static String chatarea_hotkey_paste;
	public static String chatarea_hotkey_selectall;
	public static String chatarea_hotkey_bold;
	public static String chatarea_hotkey_italic;
	public static String chatarea_hotkey_underline;

	public static String copyText;
	public static String clearText;
	public static String saveText;

	public static String userWrites, boldActionTxt, underlineActionTxt,
			italicsActionTxt, emoticonsActionTxt, selectMessagesDlgTitle,
			selectMessagesDlgTxt;

	public static String clearChatAreaDlgTitle;
	public static String clearChatAreaDlgTxt;

	public static String showChats;
	public static String showQuestions;
	public static String showEverything;
	public static String chooseMsgs;

	/*
	 * Texts for drop down for choice whether display discussion or complete
	 * stream
	 */
	public static String discussion;

	/*
	 * Actual Text which is displayed in tag
	 */
	// Actual text to be displayed
	public static String chats;

	// Actual text to be displayed
	public static String meetingMinutes;

	// Actual text to be displayed
	public static String actionItems;

	// Actual text to be displayed
	public static String questions;

	// Actual text to be displayed
	public static String starred;

	// Actual text to be displayed
	public static String answers;

	// Actual text to be displayed
	public static String filterLibraryEntries;

	// Actual text to be displayed
	public static String meetingTranscript;

	/*
	 * DDB tooltip of Tag and Mark as Drop down menu
	 */
	public static String tagMarkAsDropdown;

	public static String markAsTooltip;

	/*
	 * Tooltip of Tag in Long where it is displayed with Drop down Menu
	 */

	public static String chatMenuTxt;
	public static String minutesMenuTxt;

	public static String actionItemMenuTxt;

	public static String questionMenuTxt;

	public static String answeredQnMenuTxt;

	public static String starredItemMenuTxt;

	/**
	 * choiceDropdownStream also serves as the aria-label of the transcript's main landmark.
	 */
	public static String choiceDropdownStream,
			choiceDropdownDiscussion, choiceDropdownCustomize,
			actionsClearStream, actionsCopyStream,
			actionsCreateReport, copyContextMenuText;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
