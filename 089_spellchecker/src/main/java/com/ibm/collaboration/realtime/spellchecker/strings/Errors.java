/*
 * Registers the spellchecker's errors bundle name through initializeMessages when the class loads;
 * the private constructor blocks instantiation.
 */
package com.ibm.collaboration.realtime.spellchecker.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Errors extends RtcMessages {
	
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.spellchecker.strings.errors"; //$NON-NLS-1$

	static {
		initializeMessages(BUNDLE_NAME, Errors.class);
	}

	private Errors() {
	}
	
	
}
