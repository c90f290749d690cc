package com.ibm.esupport.internal.media.ui;

import java.util.logging.Logger;

/**
 *-----------------------------------------------------------------------------------------------------------------<P>
 * This class contains the java.util.logging.Logger used for logging messages in the Media Source
 * UI plugin.
 * <P>
 * <DT>Usage:</DT>
 * <DL>logger.log(Level.FINER,"contents of my message");
 * </DL>
 *-----------------------------------------------------------------------------------------------------------------<P>
 */
public class MediaUILogger {
	
	/**
	 * Logger name; java.util.logging settings for this plugin are keyed on it.
	 */
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.media.ui"; //$NON-NLS-1$
	
	/**
	 * Other classes copy this into their own static fields when they load, so reassigning it later
	 * does not reach them.
	 */
	public static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);

}
