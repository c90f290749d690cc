package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.livetext.LiveTextBridge;

/**
 * Gives the client's one live text provider to the windows that show chat text.
 */
public class LiveTextProviderUtil {

	private static LiveTextProvider provider;

	public static synchronized LiveTextProvider getLiveTextProvider() {
		if (provider == null) {
			provider = new LiveTextBridge();
		}
		return provider;
	}
}
