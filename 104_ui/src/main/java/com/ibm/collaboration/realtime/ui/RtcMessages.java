package com.ibm.collaboration.realtime.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Base of the client's message classes. A subclass names its bundle and fills its public static
 * String fields through <code>initializeMessages(BUNDLE_NAME, Subclass.class)</code>.
 */
public class RtcMessages extends NLS {

	protected RtcMessages() {
	}
}
