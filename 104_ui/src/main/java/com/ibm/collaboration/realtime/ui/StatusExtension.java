package com.ibm.collaboration.realtime.ui;

/**
 * Extensions of a status image: extra marks drawn over a person's status image besides the
 * status itself (see {@link StatusImageKey}).
 */
public class StatusExtension {

	/** The person has an "alert me when" set on them. */
	public static final String EXT_ALERT_ME_WHEN = "alertMeWhen"; //$NON-NLS-1$

	/** The person is an external user who is online. */
	public static final String EXT_EXTERNAL = "external"; //$NON-NLS-1$

	/** The person is an external user who is offline. */
	public static final String EXT_EXTERNAL_OFFLINE = "externalOffline"; //$NON-NLS-1$

	private StatusExtension() {
	}
}
