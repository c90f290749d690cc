/*
 * Shared string constants for the update UI: type labels used to classify features, plus the
 * logger name and the base name of the message bundle.
 */
package com.ibm.esupport.update.providers;

/**
 * Contains UI constants
 * 
 */
public interface UpdateUIConstants {

	public static final String	PRODUCT_TYPE	= "Product";

	public static final String	PRODTOOL_TYPE	= "Tool";

	public static final String	COMPTOOL_TYPE	= "CompTool";

	public static final String	ISA_TYPE		= "ISA";

	public static final String	HIDDEN_TYPE		= "Hidden";

	public static final String	LANGPACK_TYPE	= "LanguagePack";

	public static final String	AGENT_ONLY		= "AgentOnly";

	/**
	 * Holds the same text as SHARED_TYPE, so a comparison against either constant matches exactly
	 * the same values.
	 */
	public static final String	SHARED			= "Shared";

	public static final String	NO_TYPE			= "NoType";

	public static final String	SHARED_TYPE		= "Shared";

	public static final String	CAS_TYPE		= "CAS";

	// logger
	public static final String	LOGGER_NAME		= "com.ibm.esupport.client.update.ui";

	public static final String	LOGGER_FILE		= "com.ibm.esupport.update.ui.nls.messages";
}
