/*
 * Rating choices as strings: five fixed digits plus a not-applicable value whose text comes from
 * the localized message bundle.
 */
package com.ibm.esupport.customer.feedback.core;

import com.ibm.esupport.customer.feedback.nls.Messages;

public interface CustomerFeedbackConstants {
	public static final String RATINGS_1 = "1"; //$NON-NLS-1$
	public static final String RATINGS_2 = "2"; //$NON-NLS-1$
	public static final String RATINGS_3 = "3"; //$NON-NLS-1$
	public static final String RATINGS_4 = "4"; //$NON-NLS-1$
	public static final String RATINGS_5 = "5"; //$NON-NLS-1$
	/**
	 * Copied from Messages when this interface first initializes.
	 */
	public static final String RATINGS_NA = Messages.CustomerFeedbackConstants_na_radio_key;
}
