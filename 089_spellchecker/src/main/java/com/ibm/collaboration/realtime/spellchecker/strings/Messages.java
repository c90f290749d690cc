/*
 * Groups the spellchecker's user-facing strings as public static fields and names the messages
 * bundle they belong to. The static block hands that bundle name and this class to
 * initializeMessages once, when the class is first initialized.
 */
package com.ibm.collaboration.realtime.spellchecker.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Messages extends RtcMessages {
	
	/**
	 * The //$NON-NLS-1$ marker tells Eclipse's string externalization check that this literal is
	 * not itself a translatable message.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.spellchecker.strings.messages"; //$NON-NLS-1$

	static {
		// Runs before any outside code can read the fields, so readers only ever see them after
		// this call.
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class serves only as a static holder.
	 */
	private Messages() {
	}
	
	/**
	 * Nothing in this class assigns these fields.
	 */
	public static String spellcheck_on;
	public static String spellcheck_off;
	public static String right_click_foroptions;
	public static String ignoreAll;
	public static String addToDictionary;
	public static String misspelledTooltip;
	public static String personalUserDictionary;
	public static String checkMySpelling;
	public static String checkMySpellingBlurb;
	public static String autoCorrect;
	public static String checkSpelling;
	public static String misspelling;
	public static String suggestions;
	public static String replaceWord;
	public static String replaceAll;
	public static String ignore;
	public static String noErrorsTitle;
	public static String noErrorsMessage;
	public static String dicLangLabel;
	public static String dicLangName1;
	public static String dicLangName2;
	public static String dicLangName3;
	public static String dicLangName4;
	public static String dicLangName5;
	public static String dicLangName6;
	public static String dicLangName7;
	public static String dicLangName8;
	public static String dicLangName9;
	public static String dicLangName10;
	public static String dicLangName11;
	public static String dicLangName12;
	public static String dicLangName13;
	public static String dicLangName14;
	public static String dicLangName15;
	public static String dicLangName16;
	public static String dictionaryNotInstalled_title;
	public static String dictionaryNotIntalled;
	public static String dictionaryInstallNew;
	public static String dictionaryChange_title;
	public static String dictionaryChangeNeedRestart;
}
