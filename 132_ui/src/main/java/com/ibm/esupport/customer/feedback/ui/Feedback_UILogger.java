/*
 * Holds one shared java.util.logging logger, named for the feedback UI package, used by the
 * feedback dialog classes.
 */
package com.ibm.esupport.customer.feedback.ui;

import java.util.logging.Logger;

public class Feedback_UILogger {
	private static final String DEFAULT_MODULE_NAME = "com.ibm.esupport.customer.feedback.ui";

	public static Logger logger = Logger.getLogger(DEFAULT_MODULE_NAME);
}
