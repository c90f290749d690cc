/*
 * Holds error message strings as public static fields, which are filled once, when the class
 * loads, from the errors resource bundle through RtcMessages.
 */
package com.ibm.collaboration.realtime.filteredbuddies.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

@SuppressWarnings("restriction")
public final class ErrorMessages extends RtcMessages {
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.filteredbuddies.strings.errors";
    
    public static String missingImage;
    public static String fileNotFound;
    public static String noSuchView;

	static {
		// Runs once when the class loads, so the fields are set before any caller reads them.
		RtcMessages.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}
    /**
     * The private constructor keeps outside code from creating instances, since the class serves
     * only static fields.
     */
    private ErrorMessages() {
	}
}
