package com.ibm.collaboration.realtime.language;

/**
 * Class LanguagePair is a container class for Strings representing
 * the display language and its language code (e.g. "fr" or "pt_BR").
 *  
 *
 */
public class LanguagePair {
	/**
	 * Package-private so that LanguageComparator and LanguagePreferencePage can read both fields
	 * directly.
	 */
	String displayLanguage;
	String languageCode;
	
	public LanguagePair(String lang, String code) {
		this.displayLanguage = lang;
		this.languageCode = code;
	}
}
