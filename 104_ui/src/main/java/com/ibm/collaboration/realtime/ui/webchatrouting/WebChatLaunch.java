package com.ibm.collaboration.realtime.ui.webchatrouting;

import org.eclipse.core.runtime.Platform;

import com.ibm.collaboration.realtime.util.PlatformUtil;

/**
 * Tells whether chats are routed to the web chat: the client's global preferences
 * "integratedWebChatEnabled" (chats run in the integrated web chat, which keeps its own
 * transcripts and files) and "webChatDefaultWindowEnabled" (the web chat window is the default
 * chat window).
 */
public class WebChatLaunch {

	private WebChatLaunch() {
	}

	public static boolean isIntegratedWebChatEnabled() {
		return getBoolean("integratedWebChatEnabled"); //$NON-NLS-1$
	}

	public static boolean isWebChatDefaultWindowEnabled() {
		return getBoolean("webChatDefaultWindowEnabled"); //$NON-NLS-1$
	}

	private static boolean getBoolean(String key) {
		if (Platform.getPreferencesService() == null)
			return false;
		return Platform.getPreferencesService().getBoolean(PlatformUtil.GLOBAL_PREF_QUALIFIER, key, false, null);
	}
}
