package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * Gives the client's one live text provider (the service of this type, which the live text
 * plug-in contributes) to the windows that show chat text; null without one.
 */
public class LiveTextProviderUtil {

	public static LiveTextProvider getLiveTextProvider() {
		try {
			return (LiveTextProvider) ServiceHub.getService(LiveTextProvider.class.getName());
		} catch (ServiceException e) {
			return null;
		}
	}
}
