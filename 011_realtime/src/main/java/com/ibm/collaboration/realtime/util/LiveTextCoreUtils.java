package com.ibm.collaboration.realtime.util;

import org.eclipse.core.runtime.Platform;

/**
 * Live text (marking up recognised names) is on while the platform's annotation preference is set.
 */
public class LiveTextCoreUtils {

	private static final String ANNOTATION_PLUGIN_ID = "com.ibm.rcp.annotation"; //$NON-NLS-1$

	private static final String ANNOTATIONS_DEFAULT = "ANNOTATIONS_DEFAULT"; //$NON-NLS-1$

	public static boolean liveTextEnabled() {
		return Platform.getPreferencesService().getBoolean(ANNOTATION_PLUGIN_ID, ANNOTATIONS_DEFAULT, false, null);
	}
}
