/*
 * An Eclipse NLS message class. Its static initializer fills each public static String field with
 * the text under the same key in the logmessages bundle, once, when the class is first used.
 */
package com.ibm.collaboration.realtime.orgtree.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Log texts of the org tree.
 */
public class LogMessages extends NLS {

	/**
	 * A dotted base name of a properties file in this package; each field name below must match a
	 * key in that file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.orgtree.strings.logmessages"; //$NON-NLS-1$

	public static String checkingForOrgTreePropsUserDir;

	public static String checkingForOrgTreePropsUserHome;

	public static String err_couldNotLocateOrgTreeProps;

	public static String err_errorClosingDirCtx;

	public static String err_failedToCreateOrgNodeForDn;

	public static String err_loadingOrgTreeProps;

	public static String err_missingIsParentAttrib;

	public static String err_missingLdapSearchBase;

	public static String err_missingParentDnAttrib;

	public static String err_missingRequiredPropGeneric;

	public static String warn_dirSearchForContactFailed;

	public static String warn_exGeneratringOrgTreeXml;

	public static String warn_invalidReqForChildrenOfExcludedName;

	public static String warn_orgTreePathReqForExcludedNameFailed;

	public static String warn_orgTreePathReqIncludesExcludedName;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}

	/**
	 * Private because the class is only a holder of static texts.
	 */
	private LogMessages() {
	}
}
